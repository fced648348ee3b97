// Stand-in for Minecraft 1.20.1 net.minecraft.client.Options (SRG names): key mappings with their default keys, camera type, fov, mouse and volume options.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

/**
 * Holds defaults only: nothing is loaded from or saved to the options file, unlike the real class.
 * The key list has fourteen mappings and lacks the real inventory, chat and hotbar keys.
 */
public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping f_92093_ = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory");
    public final KeyMapping f_92094_ = new KeyMapping("key.drop", 81, "key.categories.inventory");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public final KeyMapping f_92099_ = new KeyMapping("key.playerlist", 258, "key.categories.multiplayer");
    public final KeyMapping f_92103_ = new KeyMapping("key.togglePerspective", 294, "key.categories.misc");
    public KeyMapping[] f_92059_ = {f_92096_, f_92095_, f_92085_, f_92086_, f_92087_, f_92088_, f_92089_, f_92090_,
            f_92091_, f_92094_, f_92093_, f_92099_, f_92097_, f_92103_};
    private final OptionInstance<Integer> f_92068_ = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Double> f_92053_ = new OptionInstance<>("options.sensitivity", 0.5);
    private final OptionInstance<Boolean> f_92051_ = OptionInstance.m_231528_("options.invertMouse", false);
    private final Map<SoundSource, OptionInstance<Double>> f_244498_ = new EnumMap<>(SoundSource.class);
    private CameraType f_92111_ = CameraType.FIRST_PERSON;

    public Options() {
        for (SoundSource source : SoundSource.values()) f_244498_.put(source, new OptionInstance<>("soundCategory." + source.name().toLowerCase(java.util.Locale.ROOT), 1.0));
    }

    public OptionInstance<Integer> m_231837_() {
        return f_92068_;
    }

    public OptionInstance<Double> m_231964_() {
        return f_92053_;
    }

    public OptionInstance<Boolean> m_231820_() {
        return f_92051_;
    }

    public float m_92147_(SoundSource source) {
        return f_244498_.get(source).m_231551_().floatValue();
    }

    public CameraType m_92176_() {
        return f_92111_;
    }

    public void m_92157_(CameraType type) {
        f_92111_ = type;
    }
}
