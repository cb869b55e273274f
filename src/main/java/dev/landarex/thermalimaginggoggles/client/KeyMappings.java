package dev.landarex.thermalimaginggoggles.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * The thermal-toggle key binding, shown in the vanilla controls screen under the mod's
 * own category.
 */
public final class KeyMappings {
    /**
     * Defaults to G; both strings are translation keys, so renaming them needs matching language
     * entries.
     */
    public static final KeyMapping TOGGLE_THERMAL = new KeyMapping(
            "key.thermal_imaging_goggles.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            "key.categories.thermal_imaging_goggles");

    private KeyMappings() {}
}
