// Stand-in for Minecraft's Items: the iron ingot.
package net.minecraft.world.item;

public final class Items {
    public static final Item f_42416_ = new Item(new Item.Properties());

    private Items() {
    }
}
