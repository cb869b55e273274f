// Stand-in for Minecraft's EntityType: an entity kind with its id and height, registered on creation.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EntityType<T extends Entity> {
    final float height;

    public EntityType(ResourceLocation id, float height) {
        this.height = height;
        BuiltInRegistries.f_256780_.register(id, this);
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return BuiltInRegistries.f_256780_.m_7981_(type);
    }
}
