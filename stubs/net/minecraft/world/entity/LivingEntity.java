// Stand-in for Minecraft's LivingEntity: items by slot, and mob effects kept and ticked as the game keeps them.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    public LivingEntity(EntityType<?> type) {
        super(type);
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return items.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    /** Adds an effect, or merges it into the instance already there, which stays. */
    public boolean m_7292_(MobEffectInstance instance) {
        // Unlike Minecraft, no canBeAffected check or MobEffectEvent runs before adding.
        MobEffectInstance existing = effects.get(instance.m_19544_());
        if (existing == null) {
            effects.put(instance.m_19544_(), instance);
            return true;
        }
        return existing.m_19558_(instance);
    }

    /** Puts a new instance in place of the current one, as a server update does. */
    public void m_147215_(MobEffectInstance instance, Entity source) {
        effects.put(instance.m_19544_(), instance);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /** One game tick: effect durations drop by one and expired effects go. */
    public void m_8119_() {
        effects.values().removeIf(instance -> !instance.m_19552_(this, () -> { }));
    }
}
