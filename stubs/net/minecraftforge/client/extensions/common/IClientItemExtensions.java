// Stand-in for Forge's IClientItemExtensions: an item's client render properties.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** What the stack's item handed in from its initializeClient. */
    static IClientItemExtensions of(ItemStack stack) {
        Object properties = stack.m_41720_().getRenderPropertiesInternal();
        return properties instanceof IClientItemExtensions extensions ? extensions : DEFAULT;
    }

    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack itemStack,
            EquipmentSlot equipmentSlot, HumanoidModel<?> defaultModel) {
        return defaultModel;
    }
}
