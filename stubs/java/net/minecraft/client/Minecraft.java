// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft (SRG names, with Forge's client tick and click events): the client singleton: window, options, input,
// sound, level and player, screens, the tick, and the main-thread task queue.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.gui.Font;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Client singleton reduced to a subset of the real one. Each frame runs exactly one tick, which
 * drains queued tasks. The tick handles only the perspective, swap-offhand, drop, attack and use
 * keys, while the real client also handles hotbar, inventory, chat and other keys, pausing and
 * screenshots.
 */
public class Minecraft implements Executor {
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static Minecraft f_90981_;
    private final Window f_90990_;
    /**
     * The stub Timer ignores both arguments, and nothing here advances its partial tick. The real
     * Timer recomputes the partial tick from elapsed time every frame.
     */
    public final Timer f_90991_ = new Timer(20.0F, 0L);
    private final Thread f_91016_ = Thread.currentThread();
    private final Queue<Runnable> f_18686_ = new ConcurrentLinkedQueue<>();
    private boolean f_18687_;
    private final ResourceManager f_91036_;
    private final TextureManager f_90987_;
    private final SoundManager f_91035_;
    private final MusicManager f_91044_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new ForgeGui();
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    // the renderers and the main target are built by the host once the GL context exists
    public GameRenderer f_91063_;
    public LevelRenderer f_91060_;
    public ItemRenderer f_90999_;
    public EntityRenderDispatcher f_91018_;
    public RenderBuffers f_91038_;
    public BlockEntityRenderDispatcher f_167847_;
    public EntityModelSet f_167846_;
    public RenderTarget f_91042_;
    public ParticleEngine f_91061_;
    public IntegratedServer f_91007_;
    public ServerData f_91008_;
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public MultiPlayerGameMode f_91072_;
    public HitResult f_91077_;
    public Screen f_91080_;
    private int f_91011_;

    public Minecraft(ResourceManager resources) {
        f_90981_ = this;
        RenderSystem.initRenderThread();
        f_90990_ = new Window(854, 480, "Minecraft* 1.20.1");
        f_91036_ = resources;
        f_90987_ = new TextureManager(resources);
        f_91035_ = new SoundManager(f_91066_);
        f_91044_ = new MusicManager(this);
    }

    public static Minecraft m_91087_() {
        return f_90981_;
    }

    // runs at once on the main thread, otherwise waits for the next tick's drain
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == f_91016_ && !f_18687_) task.run();
        else f_18686_.add(task);
    }

    // tell: always queued for the next drain, as messages arriving from the network are
    public void m_6937_(Runnable task) {
        f_18686_.add(task);
    }

    public void m_18699_() {
        f_18687_ = true;
        try {
            for (Runnable task; (task = f_18686_.poll()) != null; ) task.run();
        } finally {
            f_18687_ = false;
        }
    }

    public void m_91398_() {
        m_18699_();
        if (f_91011_ > 0) f_91011_--;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        f_91065_.m_93066_();
        if (f_91063_ != null) f_91063_.m_109087_(1.0F);
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91080_ == null && f_91074_ != null) m_91279_();
        if (f_91063_ != null) f_91063_.m_109148_();
        if (f_91073_ != null) {
            f_91073_.m_104726_(() -> true);
            f_91073_.m_104804_();
        }
        if (f_91061_ != null) f_91061_.m_107388_();
        f_91044_.m_120183_();
        f_91035_.m_120389_(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    // One pass of the game loop: the client tick, the mouse turn, and a frame inside Forge's render-tick events
    public void m_91383_(boolean renderLevel) {
        RenderSystem.replayQueue();
        // One client tick per frame, whatever time has passed. The real loop runs as many ticks as
        // the timer reports, capped at ten.
        m_91398_();
        f_91067_.m_91530_();
        float partialTick = m_91296_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), renderLevel);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }

    private void m_91279_() {
        while (f_91066_.f_92103_.m_90859_()) f_91066_.m_92157_(f_91066_.m_92176_().m_90614_());
        while (f_91066_.f_92093_.m_90859_()) {
            if (!f_91074_.m_5833_()) m_91403_().m_104955_(new ServerboundPlayerActionPacket(
                    ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND, new BlockPos(0, 0, 0), Direction.DOWN));
        }
        while (f_91066_.f_92094_.m_90859_()) {
            if (!f_91074_.m_5833_() && f_91074_.m_108700_(Screen.m_96637_())) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
        }
        if (f_91074_.m_6117_()) {
            if (!f_91066_.f_92095_.m_90857_()) f_91072_.m_105277_(f_91074_);
            while (f_91066_.f_92096_.m_90859_()) ;
            while (f_91066_.f_92095_.m_90859_()) ;
        } else {
            while (f_91066_.f_92096_.m_90859_()) m_91280_();
            while (f_91066_.f_92095_.m_90859_()) m_91277_();
        }
        if (f_91066_.f_92095_.m_90857_() && f_91011_ == 0 && !f_91074_.m_6117_()) m_91277_();
    }

    private void m_91280_() {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand()) f_91074_.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }
        // Only entity hits are attacked. A block hit merely swings here, whereas the real attack
        // starts breaking the block, and the real attack also waits out its miss cooldown.
        if (f_91077_ instanceof EntityHitResult hit) f_91072_.m_105223_(f_91074_, hit.m_82443_());
        f_91074_.m_6674_(InteractionHand.MAIN_HAND);
    }

    private void m_91277_() {
        f_91011_ = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1, f_91066_.f_92095_, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) f_91074_.m_6674_(hand);
                return;
            }
            if (f_91077_ instanceof EntityHitResult hit) {
                // Only interact is tried on the entity. The real method first tries interactAt
                // with the exact hit location and falls back to interact only when that does not
                // consume the action.
                InteractionResult result = f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand);
                if (result.m_19077_()) {
                    if (result.m_19080_()) f_91074_.m_6674_(hand);
                    return;
                }
            }
            if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK) {
                InteractionResult result = f_91072_.m_233732_(f_91074_, hand, hit);
                if (result.m_19077_()) {
                    if (result.m_19080_()) f_91074_.m_6674_(hand);
                    return;
                }
                if (result == InteractionResult.FAIL) return;
            }
            if (f_91074_.m_21120_(hand).m_41619_()) continue;
            InteractionResult result = f_91072_.m_233721_(f_91074_, hand);
            if (result.m_19077_()) {
                if (result.m_19080_()) f_91074_.m_6674_(hand);
                return;
            }
        }
    }

    // leaving the world (Forge's logout event first): no level or player, as on the title screen
    public void m_91399_() {
        f_18686_.clear();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        f_91072_ = null;
        f_91073_ = null;
        f_91074_ = null;
        f_91077_ = null;
    }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        // A null screen stays null here. The real setScreen substitutes the title screen when no
        // level is loaded and the death screen when the player is dead, and it posts Forge's
        // screen-opening event.
        if (screen != null) {
            f_91067_.m_91602_();
            KeyMapping.m_90830_();
            screen.m_6575_(this, f_90990_.m_85445_(), f_90990_.m_85446_());
        } else {
            f_91067_.m_91601_();
        }
    }

    public float m_91296_() {
        return f_90991_.f_92518_;
    }

    public Window m_91268_() {
        return f_90990_;
    }

    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    public TextureManager m_91097_() {
        return f_90987_;
    }

    public ResourceManager m_91098_() {
        return f_91036_;
    }

    public SoundManager m_91106_() {
        return f_91035_;
    }

    public MusicManager m_91397_() {
        return f_91044_;
    }

    public RenderTarget m_91385_() {
        return f_91042_;
    }

    public ItemRenderer m_91291_() {
        return f_90999_;
    }

    public EntityRenderDispatcher m_91290_() {
        return f_91018_;
    }

    public RenderBuffers m_91269_() {
        return f_91038_;
    }

    public BlockEntityRenderDispatcher m_167982_() {
        return f_167847_;
    }

    public EntityModelSet m_167973_() {
        return f_167846_;
    }

    public IntegratedServer m_91092_() {
        return f_91007_;
    }

    public ServerData m_91089_() {
        return f_91008_;
    }
}
