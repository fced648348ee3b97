/*
 * Builds client-side muzzle flash and smoke for gun shots. Shots arrive either from the fire event
 * or, for the local player's delayed guns, from onConfirmedDelayedShot, and both paths meet in
 * showShot. showShot resolves a muzzle position and direction through muzzleFor's chain of render
 * captures and then an eye-based fallback. It records a FlashFrame per shooter that renderers read
 * back through flashFor and localFlash, and it hands the shot to the smoke system. The flash maps,
 * the tracked level and the capture caches are static state, wiped together whenever the level
 * changes or the feature is turned off.
 */
package com.minefen.scp5ktacz.client.fx;

import com.minefen.scp5ktacz.client.render.Scp5kRenderState;
import com.minefen.scp5ktacz.config.Scp5kWeaponMotionConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.fx.Scp5kMuzzleParticles;
import com.minefen.scp5ktacz.network.Scp5kDelayedFireBridge;
import com.minefen.scp5ktacz.util.TaczGunType;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kFiringFx {
    /**
     * One shot's flash, with a random roll angle in degrees and a System.nanoTime start; renderers
     * match it to the held gun by gunId.
     */
    public record FlashFrame(ResourceLocation gunId, ResourceLocation texture, float rotation, boolean suppressed, long startNanos) {
    }

    record Muzzle(net.minecraft.world.phys.Vec3 position, net.minecraft.world.phys.Vec3 direction) {
    }

    public static boolean enabled() {
        return Boolean.TRUE.equals(SyncedServerConfig.get(Scp5kWeaponMotionConfig.FIRING_FX_ENABLED));
    }

    public static FlashFrame localFlash(ItemStack stack) {
        return validFlash(localFlash, stack);
    }

    public static FlashFrame flashFor(LivingEntity shooter, ItemStack stack) {
        return shooter == null ? null : validFlash(FLASHES.get(shooter.m_19879_()), stack);
    }

    /**
     * A flash is returned only if the feature is on, the stack holds the same gun id that fired,
     * muzzles are supported, and the flash is still within its lifetime.
     */
    private static FlashFrame validFlash(FlashFrame flash, ItemStack stack) {
        if (!enabled() || flash == null || stack.m_41619_()) {
            return null;
        }
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null || !flash.gunId().equals(gun.getGunId(stack)) || !Scp5kMuzzleSupport.supports(stack)) {
            return null;
        }
        // The configured duration (24 ms when unset) is raised to at least 70 ms, so a configured
        // 24 gives 70 ms and 120 gives 120 ms.
        int duration = Math.max(70, value(Scp5kWeaponMotionConfig.MUZZLE_FLASH_DURATION_MS, 24));
        long age = System.nanoTime() - flash.startNanos();
        // Age is in nanoseconds, so a 70 ms duration accepts ages from 0 to 70,000,000; a negative
        // age from an out-of-order clock reading is rejected.
        return age >= 0L && age <= (long) duration * 1_000_000L ? flash : null;
    }

    /**
     * LOWEST priority runs after other listeners, so a shot they cancel is skipped by the
     * isCanceled check.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onGunFire(GunFireEvent event) {
        if (!event.getLogicalSide().isClient() || !enabled() || event.isCanceled()) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        // Only events from the level the client is currently showing produce effects.
        if (!(event.getShooter().m_9236_() instanceof ClientLevel level) || minecraft.f_91073_ != level) {
            return;
        }
        ItemStack stack = event.getGunItemStack();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }
        LivingEntity shooter = event.getShooter();
        ResourceLocation gunId = gun.getGunId(stack);
        // The local player's delayed guns are skipped here; their effects come from
        // onConfirmedDelayedShot, which prevents a second flash for the same shot.
        if (shooter == minecraft.f_91074_ && Scp5kDelayedFireBridge.isDelayedGun(gunId)) {
            return;
        }
        showShot(level, minecraft, shooter, stack, gun, gunId);
    }

    /**
     * Entry point for a delayed shot once it is confirmed; it always treats the local player and
     * the main-hand stack as the shooter.
     */
    public static void onConfirmedDelayedShot() {
        if (!enabled()) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }
        ItemStack stack = minecraft.f_91074_.m_21205_();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return;
        }
        ResourceLocation gunId = gun.getGunId(stack);
        if (!Scp5kDelayedFireBridge.isDelayedGun(gunId)) {
            return;
        }
        showShot(minecraft.f_91073_, minecraft, minecraft.f_91074_, stack, gun, gunId);
    }

    private static void showShot(
            ClientLevel level,
            Minecraft minecraft,
            LivingEntity shooter,
            ItemStack stack,
            IGun gun,
            ResourceLocation gunId
    ) {
        // Runs before any state is written, so a flash from a previous level can never survive
        // into this one.
        resetForLevel(level);
        if (!Scp5kMuzzleSupport.supports(stack)) {
            // An unsupported gun clears this shooter's existing flash and smoke emitter, so
            // switching to such a gun drops any leftover effect.
            FLASHES.remove(shooter.m_19879_());
            if (shooter == minecraft.f_91074_) {
                localFlash = null;
            }
            Scp5kArc9SmokeSystem.removeEmitter(shooter);
            return;
        }

        TaczGunType type = TimelessAPI.getCommonGunIndex(gunId)
                .map(TaczGunType::resolveEffective)
                .orElse(TaczGunType.UNKNOWN);
        ResourceLocation muzzleId = gun.getAttachmentId(stack, AttachmentType.MUZZLE);
        // The muzzle attachment counts as suppressing only when its silence modifier holds a pair
        // whose right value is Boolean TRUE; a missing index or modifier gives false.
        boolean suppressed = TimelessAPI.getCommonAttachmentIndex(muzzleId)
                .map(index -> {
                    @SuppressWarnings("unchecked")
                    var modifier = (com.tacz.guns.api.modifier.JsonProperty<Object>) index.getData()
                            .getModifier()
                            .get(com.tacz.guns.resource.modifier.custom.SilenceModifier.ID);
                    return modifier != null
                            && modifier.getValue() instanceof it.unimi.dsi.fastutil.Pair<?, ?> pair
                            && Boolean.TRUE.equals(pair.right());
                })
                .orElse(false);
        boolean hasMuzzleAttachment = TimelessAPI.getCommonAttachmentIndex(muzzleId).isPresent();
        long now = System.nanoTime();
        // The muzzle is resolved once and shared by the particle and the smoke system;
        // muzzleSource only labels the debug line with the branch muzzleFor would pick.
        Muzzle muzzle = muzzleFor(shooter, minecraft, gunId);
        String muzzleSource = muzzleSource(shooter, minecraft, gunId, stack);
        // The log key joins shooter and gun, and the interval of 250,000,000 ns limits logging to
        // about four lines a second per pair.
        Scp5kMuzzleDebugLog.infoEvery(
                "shot-" + shooter.m_19879_() + "-" + gunId,
                250_000_000L,
                "SHOT entity={} gun={} local={} camera={} source={} displayModelHasPos={} displayModelHasFlash={} recentPos={} recentFlash={} muzzle={} dir={}",
                shooter.m_19879_(),
                gunId,
                shooter == minecraft.f_91074_,
                minecraft.f_91066_.m_92176_(),
                muzzleSource,
                modelHasMuzzlePos(stack),
                hasAuthoredMuzzle(stack),
                Scp5kMuzzlePosCapture.recent(shooter, gunId) != null,
                Scp5kThirdPersonMuzzleCapture.recent(shooter, gunId) != null,
                muzzle.position(),
                muzzle.direction()
        );

        // The atlas name encodes the suppressed flag and the attachment flag: suppressed with an
        // attachment gives flash_sf_hider, unsuppressed without one gives flash_ff_open.
        String flash = suppressed
                ? (hasMuzzleAttachment ? "flash_sf_hider" : "flash_sf_open")
                : (hasMuzzleAttachment ? "flash_ff_hider" : "flash_ff_open");
        // Suppressed shots use frame 4 or 5, attachments without suppression use 0 or 2, and the
        // open muzzle uses 1 or 2, so flash_sf_hider with frame 5 resolves to
        // flash_sf_hider_05.png.
        int frame = suppressed
                ? 4 + level.f_46441_.m_188503_(2)
                : hasMuzzleAttachment ? (level.f_46441_.m_188499_() ? 0 : 2) : 1 + level.f_46441_.m_188503_(2);
        FlashFrame flashFrame = new FlashFrame(
                gunId,
                texture(flash, frame),
                level.f_46441_.m_188501_() * 360.0F,
                suppressed,
                now
        );
        FLASHES.put(shooter.m_19879_(), flashFrame);
        SimpleParticleType flashParticle = suppressed
                ? (hasMuzzleAttachment ? Scp5kMuzzleParticles.FLASH_SF_HIDER.get() : Scp5kMuzzleParticles.FLASH_SF_OPEN.get())
                : (hasMuzzleAttachment ? Scp5kMuzzleParticles.FLASH_FF_HIDER.get() : Scp5kMuzzleParticles.FLASH_FF_OPEN.get());

        boolean authoredMuzzle = hasAuthoredMuzzle(stack);
        // localFlash is set only for the local player in the first-person camera mode, and stays
        // untouched otherwise.
        if (shooter == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_()) {
            localFlash = flashFrame;
        }
        // Guns whose model has an authored flash node get no world particle here, leaving the
        // flash to the model.
        if (!authoredMuzzle) {
            // The particle sits 0.12 blocks ahead of the muzzle for the local first-person view
            // and 0.22 otherwise, with zero velocity.
            double ahead = shooter == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_() ? 0.120 : 0.220;
            emit(level, flashParticle, muzzle.position().m_82549_(muzzle.direction().m_82490_(ahead)),
                    net.minecraft.world.phys.Vec3.f_82478_);
        }
        Scp5kArc9SmokeSystem.onShot(level, shooter, gunId, muzzle, suppressed, type, authoredMuzzle);
    }

    /**
     * Mirrors muzzleFor's priority order, returning a text label for the debug log instead of a
     * position.
     */
    private static String muzzleSource(
            LivingEntity shooter,
            Minecraft minecraft,
            ResourceLocation gunId,
            ItemStack stack
    ) {
        boolean localFirstPerson = shooter == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_();
        if (localFirstPerson) {
            return Scp5kFirstPersonMuzzleCapture.recent(minecraft.f_91073_, gunId) != null
                    ? "first_person_exact"
                    : Scp5kRenderState.isFresh(150_000_000L)
                            ? "first_person_render_state"
                            : "first_person_eye_fallback";
        }
        if (Scp5kMuzzlePosCapture.recent(shooter, gunId) != null) {
            return "muzzle_pos";
        }
        Scp5kThirdPersonMuzzleCapture.Sample rendered =
                Scp5kThirdPersonMuzzleCapture.recent(shooter, gunId);
        return rendered != null
                ? rendered.source()
                : modelHasMuzzlePos(stack)
                        ? "eye_fallback (muzzle_pos capture unavailable)"
                        : "eye_fallback (no muzzle_pos node)";
    }

    private static boolean modelHasMuzzlePos(ItemStack stack) {
        return TimelessAPI.getGunDisplay(stack)
                .map(display -> Scp5kMuzzlePosCapture.authoredNode(display.getGunModel(), "muzzle_pos") != null)
                .orElse(false);
    }

    /**
     * True only when the gun model exists, Scp5kMuzzleSupport reports a flash for it, and its
     * muzzle-flash path has at least one part.
     */
    private static boolean hasAuthoredMuzzle(ItemStack stack) {
        return TimelessAPI.getGunDisplay(stack)
                .map(display -> {
                    if (display.getGunModel() == null) {
                        return false;
                    }
                    if (!Scp5kMuzzleSupport.hasFlash(display.getGunModel())) {
                        return false;
                    }
                    List<BedrockPart> flashPath = display.getGunModel().getMuzzleFlashPosPath();
                    return flashPath != null && !flashPath.isEmpty();
                })
                .orElse(false);
    }

    /**
     * Frame numbers are zero-padded to two digits under Locale.ROOT, so frame 4 becomes "04"
     * whatever the default locale.
     */
    private static ResourceLocation texture(String atlas, int frame) {
        return ResourceLocation.m_135820_(
                "tacz_project_pneuma:textures/particle/muzzle/" + atlas + "_"
                        + String.format(Locale.ROOT, "%02d", frame) + ".png"
        );
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per client tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        var minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            // With no level loaded every cache is cleared and trackedLevel is reset, so the next
            // level starts clean.
            FLASHES.clear();
            trackedLevel = null;
            localFlash = null;
            Scp5kArc9SmokeSystem.clear();
            Scp5kFirstPersonMuzzleCapture.clear();
            Scp5kThirdPersonMuzzleCapture.clear();
            Scp5kMuzzlePosCapture.clear();
            Scp5kMuzzleDebugLog.clear();
            return;
        }
        // Keeps trackedLevel current so a level swap clears the caches even on ticks where no shot
        // fires.
        resetForLevel(level);
        if (!enabled()) {
            // When disabled, the caches are emptied but trackedLevel is kept, since the level
            // itself has not changed.
            FLASHES.clear();
            localFlash = null;
            Scp5kArc9SmokeSystem.clear();
            Scp5kFirstPersonMuzzleCapture.clear();
            Scp5kThirdPersonMuzzleCapture.clear();
            Scp5kMuzzlePosCapture.clear();
            Scp5kMuzzleDebugLog.clear();
            return;
        }
        long now = System.nanoTime();
        // Flashes older than 500 ms are dropped; this bounds the map while shooters keep receiving
        // new entries.
        FLASHES.entrySet().removeIf(entry -> now - entry.getValue().startNanos() > 500_000_000L);
        Scp5kArc9SmokeSystem.tick(level, minecraft);
    }

    /**
     * Tries sources in order: the first-person node capture, then the render-state snapshot (both
     * local first-person only), then muzzle_pos and rendered third-person captures for other
     * views, and finally a point offset from the eye.
     */
    static Muzzle muzzleFor(LivingEntity shooter, Minecraft minecraft, ResourceLocation gunId) {
        boolean localFirstPerson = shooter == minecraft.f_91074_ && minecraft.f_91066_.m_92176_().m_90612_();
        net.minecraft.world.phys.Vec3 direction = shooter.m_20252_(minecraft.m_91296_()).m_82541_();
        if (localFirstPerson) {
            var camera = minecraft.f_91063_.m_109153_();
            Scp5kFirstPersonMuzzleCapture.Sample exact =
                    Scp5kFirstPersonMuzzleCapture.recent(minecraft.f_91073_, gunId);
            if (exact != null) {
                return new Muzzle(exact.position(), exact.direction());
            }
            // The render state is used only if it was refreshed within 150 ms.
            if (Scp5kRenderState.isFresh(150_000_000L)) {
                org.joml.Vector3f offset = new org.joml.Vector3f(Scp5kRenderState.muzzleOffset());
                org.joml.Vector3f aim = new org.joml.Vector3f(Scp5kRenderState.aimDirection());
                // A non-finite aim, or one with squared length not above 0.1, skips this whole
                // branch and keeps the look direction.
                if (Float.isFinite(aim.x()) && Float.isFinite(aim.y()) && Float.isFinite(aim.z())
                        && aim.lengthSquared() > 0.1F) {
                    org.joml.Quaternionf inverseView = Scp5kViewCamera.rotation(camera);
                    inverseView.transform(aim).normalize();
                    // The aim replaces the direction even when the offset check below fails, so
                    // the eye fallback then uses the rendered aim.
                    direction = new net.minecraft.world.phys.Vec3(aim.x(), aim.y(), aim.z());
                    // The offset must be 0.2 to 4 blocks from the camera (squared 0.04 to 16) and
                    // more than 0.15 in front along view -Z, or the eye fallback is used.
                    if (Float.isFinite(offset.x()) && Float.isFinite(offset.y()) && Float.isFinite(offset.z())
                            && offset.lengthSquared() > 0.04F && offset.lengthSquared() < 16.0F && offset.z() < -0.15F) {
                        org.joml.Vector3f worldOffset = inverseView.transform(offset);
                        return new Muzzle(
                                camera.m_90583_().m_82520_(worldOffset.x(), worldOffset.y(), worldOffset.z()),
                                direction
                        );
                    }
                }
            }
        }
        if (!localFirstPerson) {
            Scp5kMuzzlePosCapture.Sample exact = Scp5kMuzzlePosCapture.recent(shooter, gunId);
            if (exact != null) {
                return new Muzzle(exact.position(), exact.direction());
            }
        }
        Scp5kThirdPersonMuzzleCapture.Sample rendered = localFirstPerson
                ? null
                : Scp5kThirdPersonMuzzleCapture.recent(shooter, gunId);
        if (rendered != null) {
            return new Muzzle(rendered.position(), rendered.direction());
        }

        // The right vector is built from the direction and world up; a near-vertical aim makes it
        // almost zero (squared length under 0.01), so +X is used instead.
        net.minecraft.world.phys.Vec3 right = direction.m_82537_(new net.minecraft.world.phys.Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        if (right.m_82556_() < 0.01D) {
            right = new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D);
        }
        // The fallback muzzle sits 0.62 blocks forward, 0.17 to the right and 0.20 below the eye,
        // at the partial-tick position.
        net.minecraft.world.phys.Vec3 position = shooter.m_20299_(minecraft.m_91296_())
                .m_82549_(direction.m_82490_(0.62D))
                .m_82549_(right.m_82490_(0.17D))
                .m_82520_(0.0D, -0.20D, 0.0D);
        return new Muzzle(position, direction);
    }

    private static void emit(ClientLevel level, SimpleParticleType type, net.minecraft.world.phys.Vec3 position,
                             net.minecraft.world.phys.Vec3 velocity) {
        level.m_6493_(type, true, position.f_82479_, position.f_82480_, position.f_82481_,
                velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
    }

    /**
     * Levels are compared by identity; a new level clears flashes and every capture cache before
     * trackedLevel is updated.
     */
    private static void resetForLevel(ClientLevel level) {
        if (trackedLevel != level) {
            FLASHES.clear();
            localFlash = null;
            Scp5kArc9SmokeSystem.clear();
            Scp5kFirstPersonMuzzleCapture.clear();
            Scp5kThirdPersonMuzzleCapture.clear();
            Scp5kMuzzlePosCapture.clear();
            Scp5kMuzzleDebugLog.clear();
            trackedLevel = level;
        }
    }

    /**
     * Returns the fallback when the synced config has no value for the key.
     */
    private static <T> T value(net.minecraftforge.common.ForgeConfigSpec.ConfigValue<T> key, T fallback) {
        T value = SyncedServerConfig.get(key);
        return value == null ? fallback : value;
    }

    /**
     * Flash per shooter, keyed by an integer from the shooter and read and written only by the
     * static client handlers above.
     */
    private static final Map<Integer, FlashFrame> FLASHES = new HashMap<>();
    private static ClientLevel trackedLevel;
    /**
     * The newest first-person flash of the local player, read through localFlash(ItemStack).
     */
    private static FlashFrame localFlash;

    private Scp5kFiringFx() {
    }
}
