// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.InputConstants (SRG names): key types, interned keys, held-key state.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);
    // keys held in the window: a hidden GLFW window gets no input, so the keyboard handler records presses here
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();

    public static Key m_84827_(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.m_84895_(scancode) : Type.KEYSYM.m_84895_(keysym);
    }

    /**
     * Unlike Minecraft, which only asks GLFW, a key recorded through held counts as down. GLFW is
     * asked only for a nonzero window and key codes from GLFW_KEY_SPACE up, so a zero window or
     * lower codes rely on held alone.
     */
    public static boolean m_84830_(long window, int key) {
        return HELD.contains(key) || window != 0 && key >= GLFW.GLFW_KEY_SPACE && GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
    }

    public static void held(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String f_84856_;
        private final Map<Integer, Key> f_84857_ = new ConcurrentHashMap<>();

        Type(String prefix) {
            f_84856_ = prefix;
        }

        public Key m_84895_(int value) {
            return f_84857_.computeIfAbsent(value, v -> {
                String suffix = v == -1 ? "unknown" : this == MOUSE ? String.valueOf(v + 1)
                        : this == KEYSYM && v > 32 && v < 97 ? String.valueOf((char) Character.toLowerCase(v)) : String.valueOf(v);
                return new Key(f_84856_ + "." + suffix, this, v);
            });
        }
    }

    public static final class Key {
        private final String f_84853_;
        private final Type f_84854_;
        private final int f_84855_;

        private Key(String name, Type type, int value) {
            f_84853_ = name;
            f_84854_ = type;
            f_84855_ = value;
        }

        public Type m_84868_() {
            return f_84854_;
        }

        public int m_84873_() {
            return f_84855_;
        }

        public Component m_84875_() {
            return f_84854_ == Type.KEYSYM && f_84855_ > 32 && f_84855_ < 97
                    ? Component.m_237113_(String.valueOf((char) f_84855_)) : Component.m_237115_(f_84853_);
        }
    }
}
