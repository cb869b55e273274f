// Stand-in for Minecraft's Entity: its type, custom name and removal.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class Entity {
    private final EntityType<?> type;
    private Component customName;
    private boolean removed;

    public Entity(EntityType<?> type) {
        this.type = type;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    /**
     * Fixed by type here; the game's box height follows the pose.
     */
    public float m_20206_() {
        return type.height;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_146870_() {
        removed = true;
    }

    public boolean m_213877_() {
        return removed;
    }
}
