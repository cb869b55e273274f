// Stand-in for Minecraft's InputConstants: input kinds and keys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        /**
         * Minecraft also has SCANCODE and MOUSE.
         */
        KEYSYM;

        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public int m_84873_() {
            return value;
        }
    }
}
