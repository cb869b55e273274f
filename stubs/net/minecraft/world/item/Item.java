// Stand-in for Minecraft's Item, with Forge's client extension hooks.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    private Object renderProperties;

    public Item(Properties properties) {
        initializeClient(extensions -> renderProperties = extensions);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    public Object getRenderPropertiesInternal() {
        return renderProperties;
    }

    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }

    public String m_5524_() {
        // An unregistered item gets a null id and throws here; Forge's item registry returns its
        // default key.
        var id = ForgeRegistries.ITEMS.getKey(this);
        return "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    public static class Properties {
        public Properties m_41486_() {
            return this;
        }
    }
}
