// Stand-in for Minecraft's SimpleSoundInstance: a user-interface sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public record SimpleSoundInstance(ResourceLocation location, float pitch) implements SoundInstance {
    /**
     * Drops the volume and category the game sets.
     */
    public static SimpleSoundInstance m_119752_(SoundEvent sound, float pitch) {
        return new SimpleSoundInstance(sound.m_11660_(), pitch);
    }

    @Override
    public ResourceLocation m_7904_() {
        return location;
    }
}
