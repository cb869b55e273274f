// Stand-in for Minecraft's Options: the key mappings the controls screen lists.
package net.minecraft.client;

public class Options {
    public KeyMapping[] f_92059_ = new KeyMapping[0];
}
