// Stand-in for Minecraft 1.20.1 net.minecraft.client.KeyMapping (SRG names, with Forge's conflict context and modifier): bound key, held state, queued clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> f_90810_ = new ConcurrentHashMap<>();
    private InputConstants.Key f_90816_;
    private boolean f_90817_;
    private int f_90818_;
    private final IKeyConflictContext keyConflictContext;
    private final KeyModifier keyModifier;

    public KeyMapping(String name, int keysym, String category) {
        this(name, InputConstants.Type.KEYSYM, keysym, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, KeyModifier.NONE, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this(name, context, KeyModifier.NONE, type, keyCode, category);
    }

    /**
     * Unlike Minecraft, the name and category are ignored, so the mapping is never registered by
     * name and can only be found through its key.
     */
    public KeyMapping(String name, IKeyConflictContext context, KeyModifier modifier, InputConstants.Type type, int keyCode, String category) {
        keyConflictContext = context;
        keyModifier = modifier;
        m_90848_(type.m_84895_(keyCode));
    }

    // every mapping on the key follows the key's held state
    public static void m_90835_(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : f_90810_.getOrDefault(key, List.of())) mapping.m_7249_(held);
    }

    // a press counts as a click for the mappings on that key whose context is active
    public static void m_90837_(InputConstants.Key key) {
        for (KeyMapping mapping : f_90810_.getOrDefault(key, List.of())) {
            if (mapping.keyConflictContext.isActive()) mapping.f_90818_++;
        }
    }

    public static void m_90830_() {
        for (List<KeyMapping> mappings : f_90810_.values()) for (KeyMapping mapping : mappings) mapping.m_7249_(false);
    }

    public void m_90848_(InputConstants.Key key) {
        if (f_90816_ != null) f_90810_.get(f_90816_).remove(this);
        f_90816_ = key;
        f_90810_.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(this);
    }

    /**
     * Forge also requires the key modifier to be active; this stub checks only the conflict
     * context.
     */
    public boolean m_90857_() {
        return f_90817_ && keyConflictContext.isActive();
    }

    public boolean m_90859_() {
        if (f_90818_ == 0) return false;
        f_90818_--;
        return true;
    }

    public void m_7249_(boolean down) {
        f_90817_ = down;
    }

    public boolean m_90832_(int keysym, int scancode) {
        return keysym == InputConstants.f_84822_.m_84873_()
                ? f_90816_.m_84868_() == InputConstants.Type.SCANCODE && f_90816_.m_84873_() == scancode
                : f_90816_.m_84868_() == InputConstants.Type.KEYSYM && f_90816_.m_84873_() == keysym;
    }

    public Component m_90863_() {
        return f_90816_.m_84875_();
    }

    public InputConstants.Key getKey() {
        return f_90816_;
    }

    public KeyModifier getKeyModifier() {
        return keyModifier;
    }
}
