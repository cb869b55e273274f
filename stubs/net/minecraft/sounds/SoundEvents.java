// Stand-in for Minecraft's SoundEvents: the generic armour equip sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11672_ = SoundEvent.m_262824_(new ResourceLocation("item.armor.equip_iron"));

    private SoundEvents() {
    }
}
