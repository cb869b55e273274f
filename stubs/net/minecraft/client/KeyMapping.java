// Stand-in for Minecraft's KeyMapping: a named key in a category; a press of its key counts a click.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        BY_KEY.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key, as the keyboard handler reports it. */
    public static void m_90835_(InputConstants.Key key) {
        BY_KEY.getOrDefault(key, List.of()).forEach(mapping -> mapping.clickCount++);
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String m_90860_() {
        return name;
    }

    public String m_90861_() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }
}
