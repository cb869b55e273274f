// Stand-in for Minecraft's AbstractClientPlayer: a player on the client, with its skin.
package net.minecraft.client.player;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public class AbstractClientPlayer extends LivingEntity {
    public static final EntityType<AbstractClientPlayer> PLAYER = new EntityType<>(new ResourceLocation("player"), 1.8F);

    public AbstractClientPlayer() {
        super(PLAYER);
    }

    /**
     * Always Steve here; Minecraft uses the player's own skin.
     */
    public ResourceLocation m_108560_() {
        return new ResourceLocation("textures/entity/player/wide/steve.png");
    }
}
