// Stand-in for Minecraft's ZombieVillager: a zombie villager that may be converting back.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class ZombieVillager extends LivingEntity {
    private final boolean converting;

    public ZombieVillager(EntityType<?> type, boolean converting) {
        super(type);
        this.converting = converting;
    }

    public boolean m_34408_() {
        return converting;
    }
}
