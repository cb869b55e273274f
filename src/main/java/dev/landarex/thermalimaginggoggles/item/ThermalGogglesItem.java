/*
 * Defines a helmet armor item with its own material, a custom worn model and a fixed armor
 * texture. The constructor ties the anonymous material to the helmet type. initializeClient
 * supplies a model extension whose cached model is re-posed from the default humanoid model on
 * each render, and getArmorTexture ignores its arguments.
 */
package dev.landarex.thermalimaginggoggles.item;

import dev.landarex.thermalimaginggoggles.ThermalImagingGoggles;
import dev.landarex.thermalimaginggoggles.client.model.ThermalGogglesModel;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class ThermalGogglesItem extends ArmorItem {
    /**
     * Shared static instance, so every goggles item built by the constructor uses these values.
     */
    private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override
        public int m_266425_(Type type) {
            // Reads the table entry at the index of the type's equipment slot and multiplies it by
            // 37; an entry of 11, for example, gives 407.
            return (new int[]{13, 15, 16, 11})[type.m_266308_().m_20749_()] * 37;
        }

        @Override
        public int m_7366_(Type type) {
            // Uses the same slot indexing but no scaling: only the last table position is
            // non-zero, at 3.
            return (new int[]{0, 0, 0, 3})[type.m_266308_().m_20749_()];
        }

        @Override
        public int m_6646_() {
            return 15;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11672_;
        }

        @Override
        public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_42416_);
        }

        @Override
        public String m_6082_() {
            return "thermal_imaging_goggles";
        }

        @Override
        public float m_6651_() {
            return 3.0F;
        }

        @Override
        public float m_6649_() {
            return 0.0F;
        }
    };

    public ThermalGogglesItem() {
        super(MATERIAL, ArmorItem.Type.HELMET, new Item.Properties().m_41486_());
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built once per extension and then reused for every later call.
            private ThermalGogglesModel<LivingEntity> model;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity,
                                                          ItemStack itemStack,
                                                          EquipmentSlot equipmentSlot,
                                                          HumanoidModel<?> defaultModel) {
                // Built on the first request, so the baked layer is looked up only once the armor
                // is actually rendered.
                if (model == null) {
                    model = new ThermalGogglesModel<>(
                            Minecraft.m_91087_().m_167973_().m_171103_(ThermalGogglesModel.LAYER_LOCATION));
                }
                // Copies pose state on every call. Without this, the shared cached model would
                // keep whatever pose it last had instead of the wearer's current one.
                ForgeHooksClient.copyModelProperties(defaultModel, model);
                return model;
            }
        });
    }

    @Override
    public String getArmorTexture(ItemStack stack,
                                  Entity entity,
                                  EquipmentSlot slot,
                                  String type) {
        // The stack, entity, slot and type are never read, so every layer request gets this same
        // texture.
        return ThermalImagingGoggles.id("textures/entities/exohelmettexture.png").toString();
    }
}
