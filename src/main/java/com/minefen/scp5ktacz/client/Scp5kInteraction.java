package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.block.PneumaInteractable;
import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.minefen.scp5ktacz.mixin.client.accessor.MinecraftUseAccessor;
import com.minefen.scp5ktacz.network.C2SDeployableHoldPacket;
import com.minefen.scp5ktacz.network.C2SUseDeployablePacket;
import com.minefen.scp5ktacz.network.Scp5kNetwork;
import com.minefen.scp5ktacz.supply.PneumaSupplyBlock;
import com.minefen.scp5ktacz.supply.PneumaSupplyBlockEntity;
import com.minefen.scp5ktacz.supply.SupplyPartBlock;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.block.AbstractGunSmithTableBlock;
import com.tacz.guns.config.util.InteractKeyConfigRead;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT)
public final class Scp5kInteraction {
    public static final KeyMapping INTERACT = new KeyMapping(
            "key.tacz_project_pneuma.interact", KeyConflictContext.IN_GAME, KeyModifier.NONE,
            InputConstants.Type.KEYSYM, InputConstants.KEY_F, "key.categories.tacz_project_pneuma");
    private static final ResourceLocation KEY_HOLD_BASE =
            new ResourceLocation("tacz_project_pneuma", "textures/gui/scp5k_keys/keyholdbase.png");
    private static final ResourceLocation KEY_HOLD_PROGRESS =
            new ResourceLocation("tacz_project_pneuma", "textures/gui/scp5k_keys/keyholdprogress.png");
    private static final ResourceLocation PANEL_GRADIENT =
            new ResourceLocation("tacz_project_pneuma", "textures/gui/scp5k_keys/gradient_left_right.png");
    private static final long PRESS_ANIMATION_NANOS = 600_000_000L;
    private static final long RELEASE_ANIMATION_NANOS = 180_000_000L;
    private static final long FOCUS_GRACE_NANOS = 150_000_000L;
    private static final long RETRY_INTERVAL_NANOS = 150_000_000L;
    private static final long HOLD_SIGNAL_INTERVAL_NANOS = 100_000_000L;
    private static final long SERVER_HOLD_FINISH_MARGIN_NANOS = 50_000_000L;
    private static final long WORKBENCH_OPEN_GRACE_NANOS = 5_000_000_000L;
    private static LocalPlayer trackedPlayer;
    private static boolean controllerDown;
    private static boolean wasDown;
    private static boolean dispatching;
    private static Target heldTarget;
    private static boolean completed;
    private static long holdStartedNanos;
    private static long focusLostStartedNanos;
    private static long lastAttemptNanos;
    private static long lastHoldSignalNanos;
    private static Target completionTarget;
    private static long completionStartedNanos;
    private static Target fadingTarget;
    private static float fadingProgress;
    private static long fadingStartedNanos;
    private static long pendingWorkbenchOpenNanos;
    private Scp5kInteraction() {}

    public static boolean activeForGun() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        return player != null && mc.screen == null && !player.isSpectator() &&
                IGun.mainHandHoldGun(player) && interactionEnabled();
    }

    private static boolean interactionEnabled() {
        return Scp5kClientConfig.INTERACTION_BAR_ENABLED.get() && SyncedServerConfig.hasClientSnapshot() &&
                SyncedServerConfig.get(Scp5kCommonConfig.INTERACTION_ENABLED);
    }

    private static boolean interactionAvailable(Minecraft mc) {
        if (activeForGun()) {
            return true;
        }
        LocalPlayer player = mc.player;
        if (player == null || mc.screen != null || player.isSpectator() || !interactionEnabled()) {
            return false;
        }

        Target target = focusedTarget(mc);
        return target != null && target.availableWithoutGun ||
                (INTERACT.isDown() || controllerDown) && heldTarget != null &&
                        heldTarget.availableWithoutGun;
    }

    public static void setControllerDown(boolean down) {
        controllerDown = down;
    }

    public static boolean isDispatching() {
        return dispatching;
    }

    public static boolean consumeWorkbenchOpenFromF() {
        long started = pendingWorkbenchOpenNanos;
        pendingWorkbenchOpenNanos = 0L;
        return started != 0L &&
                System.nanoTime() - started < WORKBENCH_OPEN_GRACE_NANOS;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            Minecraft mc = Minecraft.getInstance();
            // Swallow swap-offhand clicks while that key shares the interact binding.
            if (interactionAvailable(mc) && mc.options.keySwapOffhand.getKey().equals(INTERACT.getKey())) {
                while (mc.options.keySwapOffhand.consumeClick())
                    ;
            }
            return;
        }
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        boolean pressEvent = INTERACT.consumeClick();
        while (INTERACT.consumeClick()) {
            pressEvent = true;
        }
        boolean down = INTERACT.isDown() || controllerDown;
        if (mc.player != trackedPlayer) {
            trackedPlayer = mc.player;
            clearState();
            wasDown = down;
        }
        if (!interactionAvailable(mc) || mc.level == null || mc.gameMode == null) {
            sendServerHold(heldTarget, false, 0L);
            clearState();
            controllerDown = false;
            wasDown = down;
            return;
        }

        long now = System.nanoTime();
        Target focused = focusedTarget(mc);
        if (!down) {
            sendServerHold(heldTarget, false, now);
            if (wasDown && heldTarget != null && !completed) {
                fadeCurrent(now);
            }
            heldTarget = null;
            completed = false;
            focusLostStartedNanos = 0L;
            wasDown = false;
            if (pressEvent && focused != null && focused.instant) {
                complete(mc, focused, now);
            }
            return;
        }

        if (!wasDown) {
            wasDown = true;
            heldTarget = focused;
            completed = false;
            holdStartedNanos = now;
            focusLostStartedNanos = 0L;
            lastAttemptNanos = 0L;
            lastHoldSignalNanos = 0L;
            sendServerHold(heldTarget, true, now);
            if (focused != null && focused.instant) {
                complete(mc, focused, now);
            }
            return;
        }

        if (completed && (heldTarget == null || !heldTarget.deployable)) {
            return;
        }
        if (heldTarget == null) {
            if (focused != null) {
                heldTarget = focused;
                holdStartedNanos = now;
                focusLostStartedNanos = 0L;
                lastAttemptNanos = 0L;
                lastHoldSignalNanos = 0L;
                sendServerHold(heldTarget, true, now);
                if (focused.instant) {
                    complete(mc, focused, now);
                }
            }
            return;
        }
        if (!heldTarget.sameAs(focused)) {
            if (focusLostStartedNanos == 0L) {
                focusLostStartedNanos = now;
            }
            if (now - focusLostStartedNanos >= FOCUS_GRACE_NANOS) {
                sendServerHold(heldTarget, false, now);
                fadeCurrent(now);
                heldTarget = null;
                focusLostStartedNanos = 0L;
            }
            return;
        }

        if (focusLostStartedNanos != 0L) {
            holdStartedNanos += now - focusLostStartedNanos;
            focusLostStartedNanos = 0L;
        }
        sendServerHold(heldTarget, true, now);
        if (completed) {
            if (now - lastAttemptNanos >= RETRY_INTERVAL_NANOS) {
                Scp5kNetwork.CHANNEL.sendToServer(
                        new C2SUseDeployablePacket(heldTarget.blockPos));
                lastAttemptNanos = now;
            }
        } else if (now - holdStartedNanos >= holdDurationNanos()) {
            complete(mc, heldTarget, now);
        }
    }

    private static void complete(Minecraft mc, Target target, long now) {
        if (!target.sameAs(focusedTarget(mc))) {
            return;
        }
        // Deployables wait until the server-side hold has had time to run out.
        if (target.deployable && now - holdStartedNanos <
                holdDurationNanos() + SERVER_HOLD_FINISH_MARGIN_NANOS) {
            return;
        }
        if (lastAttemptNanos != 0L && now - lastAttemptNanos < RETRY_INTERVAL_NANOS) {
            return;
        }

        lastAttemptNanos = now;
        boolean used = true;
        if (mc.hitResult instanceof BlockHitResult hit && mc.level != null &&
                mc.gameMode != null && shouldUseBlockDirectly(
                        mc.level.getBlockState(hit.getBlockPos()))) {
            BlockState state = mc.level.getBlockState(hit.getBlockPos());
            if (state.getBlock() instanceof PneumaInteractable) {
                Scp5kNetwork.CHANNEL.sendToServer(
                        new C2SUseDeployablePacket(hit.getBlockPos()));
            } else {
                dispatching = true;
                try {
                    InteractionResult result = mc.gameMode.useItemOn(
                            mc.player, InteractionHand.MAIN_HAND, hit);
                    used = result.consumesAction();
                } finally {
                    dispatching = false;
                }
            }
        } else {
            if (mc.hitResult instanceof BlockHitResult workbench &&
                    mc.level != null && mc.level.getBlockState(
                            workbench.getBlockPos()).getBlock() instanceof
                            AbstractGunSmithTableBlock) {
                pendingWorkbenchOpenNanos = now;
            }
            dispatching = true;
            try {
                ((MinecraftUseAccessor) mc).pneuma$startUseItem();
            } finally {
                dispatching = false;
            }
        }

        if (!used) {
            return;
        }

        completed = true;
        completionTarget = target;
        completionStartedNanos = now;
        fadingTarget = null;
    }

    private static void fadeCurrent(long now) {
        fadingTarget = heldTarget;
        fadingProgress = Mth.clamp((float) ((now - holdStartedNanos) / (double) holdDurationNanos()),
                0f, 1f);
        fadingStartedNanos = now;
    }

    private static long holdDurationNanos() {
        return (long) (SyncedServerConfig.get(Scp5kCommonConfig.INTERACTION_HOLD_SECONDS) * 1_000_000_000.0);
    }

    private static void sendServerHold(Target target, boolean holding, long now) {
        if (target == null || !target.deployable ||
                Minecraft.getInstance().getConnection() == null) {
            return;
        }
        if (holding && lastHoldSignalNanos != 0L &&
                now - lastHoldSignalNanos < HOLD_SIGNAL_INTERVAL_NANOS) {
            return;
        }
        Scp5kNetwork.CHANNEL.sendToServer(
                new C2SDeployableHoldPacket(target.blockPos, holding));
        lastHoldSignalNanos = holding ? now : 0L;
    }

    private static Target focusedTarget(Minecraft mc) {
        HitResult hit = mc.hitResult;
        if (hit != null && hit.getType() == HitResult.Type.BLOCK && hit instanceof BlockHitResult block &&
                mc.level != null) {
            BlockPos pos = block.getBlockPos();
            BlockState state = mc.level.getBlockState(pos);
            if (state.isAir()) {
                return null;
            }

            boolean instant = state.getBlock() instanceof DoorBlock ||
                    state.getBlock() instanceof ButtonBlock ||
                    state.getBlock() instanceof LeverBlock;
            boolean deployable = state.getBlock() instanceof PneumaInteractable;
            boolean likely = instant || deployable ||
                    state.getBlock() instanceof TrapDoorBlock ||
                    state.getBlock() instanceof FenceGateBlock ||
                    state.hasBlockEntity() ||
                    state.getMenuProvider(mc.level, pos) != null ||
                    InteractKeyConfigRead.canInteractBlock(state);
            boolean availableWithoutGun =
                    instant || deployable;
            return new Target(pos, -1, instant, likely, availableWithoutGun, deployable, block.getLocation());
        }
        if (hit instanceof EntityHitResult entity) {
            return new Target(null, entity.getEntity().getId(), false, true, false, false, entity.getLocation());
        }
        return null;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!interactionAvailable(mc) || mc.options.hideGui) {
            return;
        }
        Target focus = focusedTarget(mc);
        if (focus == null) {
            return;
        }
        long now = System.nanoTime();
        boolean active = focus.sameAs(heldTarget);
        boolean finishing = focus.sameAs(completionTarget) &&
                now - completionStartedNanos < PRESS_ANIMATION_NANOS;
        boolean fading = focus.sameAs(fadingTarget) &&
                now - fadingStartedNanos < RELEASE_ANIMATION_NANOS;
        if (!focus.likely && !active && !finishing && !fading) {
            return;
        }

        float progress = 0.0f;
        if (active && !completed && !focus.instant) {
            progress = Mth.clamp((float) ((now - holdStartedNanos) / (double) holdDurationNanos()),
                    0.0f, 1.0f);
        } else if (finishing && !focus.instant) {
            progress = 1.0f;
        } else if (fading) {
            progress = fadingProgress *
                    (1f - (now - fadingStartedNanos) / (float) RELEASE_ANIMATION_NANOS);
        }
        drawPrompt(event.getGuiGraphics(), mc, focus, progress);
    }

    private static void drawPrompt(GuiGraphics graphics, Minecraft mc, Target focus,
                                   float progress) {
        float physicalScale = graphics.guiWidth() / (float) Math.max(1, mc.getWindow().getScreenWidth());
        int physicalWidth = Math.round(graphics.guiWidth() / physicalScale);
        int physicalHeight = Math.round(graphics.guiHeight() / physicalScale);
        float fit = Mth.clamp(
                Math.min(physicalWidth / 1920.0f, physicalHeight / 1080.0f), 1f, 2f);
        String actionText = Component.translatable(
                "gui.tacz_project_pneuma.interact").getString();
        PneumaSupplyBlockEntity supply = focus.blockPos != null && mc.level != null
                ? SupplyPartBlock.find(mc.level, focus.blockPos)
                : null;
        if (supply != null) {
            actionText = PneumaSupplyBlock.action(supply, mc.player.isShiftKeyDown()).getString();
        }
        // Widen the panel so the scaled action text fits.
        int panelWidth = Math.max(200,
                61 + Mth.ceil(mc.font.width(actionText) * 1.6f));
        float[] anchor = projectHit(mc, focus.location, physicalWidth, physicalHeight);
        float left = Mth.clamp(anchor[0] - 171.0f * fit, 4.0f,
                Math.max(4.0f, physicalWidth - (panelWidth + 4.0f) * fit));
        float top = Mth.clamp(anchor[1] + 38.0f * fit, 4.0f,
                Math.max(4.0f, physicalHeight - 44.0f * fit));

        graphics.pose().pushPose();
        graphics.pose().scale(physicalScale, physicalScale, 1f);
        graphics.pose().translate(left, top, 0f);
        graphics.pose().scale(fit, fit, 1f);
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(0f, 0f, 0f, 0.7f);
        graphics.blit(PANEL_GRADIENT, 0, 0, panelWidth, 40, 0f, 0f, 512, 256, 512, 256);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        graphics.fill(0, 0, 4, 40, 0xFFFFFFFF);

        blitKeyTexture(graphics, KEY_HOLD_BASE, 9, 4, 32, 32, 0, 0, 128, 128);
        drawKeyProgress(graphics, progress);
        drawBoundKey(graphics, mc);
        drawSpacedText(graphics, mc, focus.instant ? "PRESS TO" : "HOLD TO", 47 + 4, 3, 1.5f);
        graphics.pose().pushPose();
        graphics.pose().translate(47 + 4, 19f, 0f);
        graphics.pose().scale(1.6f, 1.6f, 1f);
        graphics.drawString(mc.font, actionText, 0, 0, 0xFFFFFFFF, false);
        graphics.pose().popPose();
        graphics.pose().popPose();
    }

    private static void blitKeyTexture(GuiGraphics graphics, ResourceLocation texture, int x,
                                       int y, int width, int height, int u, int v, int regionWidth,
                                       int regionHeight) {
        graphics.blit(texture, x, y, width, height, u, v, regionWidth, regionHeight, 128, 128);
    }

    private static void drawKeyProgress(GuiGraphics graphics, float progress) {
        if (progress <= 0f) {
            return;
        }

        int perimeter = Math.round(Mth.clamp(progress, 0f, 1f) * 128f);
        int topRight = Mth.clamp(perimeter, 0, 16);
        int right = Mth.clamp(perimeter - 16, 0, 32);
        int bottom = Mth.clamp(perimeter - 48, 0, 32);
        int left = Mth.clamp(perimeter - 80, 0, 32);
        int topLeft = Mth.clamp(perimeter - 112, 0, 16);
        drawProgressRegion(graphics, 16, 0, topRight, 2);
        drawProgressRegion(graphics, 30, 0, 2, right);
        drawProgressRegion(graphics, 32 - bottom, 30, bottom, 2);
        drawProgressRegion(graphics, 0, 32 - left, 2, left);
        drawProgressRegion(graphics, 0, 0, topLeft, 2);
    }

    private static void drawProgressRegion(GuiGraphics graphics, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        blitKeyTexture(graphics, KEY_HOLD_PROGRESS, 9 + x, 4 + y, width, height,
                x * 4, y * 4, width * 4, height * 4);
    }

    private static void drawBoundKey(GuiGraphics graphics, Minecraft mc) {
        ResourceLocation icon = boundKeyTexture();
        if (icon != null) {
            blitKeyTexture(graphics, icon, 11, 6, 28, 28, 0, 0, 128, 128);
        } else {
            graphics.fill(11, 6, 11 + 28, 6 + 28, 0xFFECECEC);
            graphics.fill(13, 8, 13 + 24, 8 + 24, 0xFF242424);
            String binding = controllerDown && !INTERACT.isDown()
                    ? "PAD" : INTERACT.getTranslatedKeyMessage().getString();
            int width = mc.font.width(binding);
            float scale = Math.min(1f, 22f / Math.max(1, width));
            graphics.pose().pushPose();
            graphics.pose().translate(25f, 20f, 0f);
            graphics.pose().scale(scale, scale, 1f);
            graphics.drawString(mc.font, binding, -width / 2, -5, 0xFFFFFFFF, false);
            graphics.pose().popPose();
        }
    }

    private static ResourceLocation boundKeyTexture() {
        if (controllerDown && !INTERACT.isDown()) {
            return null;
        }
        if (INTERACT.getKeyModifier() != KeyModifier.NONE ||
                INTERACT.getKey().getType() != InputConstants.Type.KEYSYM) {
            return null;
        }
        int code = INTERACT.getKey().getValue();
        String name;
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) {
            name = String.valueOf(Character.toLowerCase((char) code));
        } else if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) {
            name = String.valueOf((char) code);
        } else {
            name = switch (code) {
                case GLFW.GLFW_KEY_TAB -> "tab";
                case GLFW.GLFW_KEY_CAPS_LOCK -> "capslock";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "lshift";
                case GLFW.GLFW_KEY_RIGHT_SHIFT -> "shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "leftcontrol";
                case GLFW.GLFW_KEY_RIGHT_CONTROL -> "control";
                case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> "alt";
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> "enter";
                case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
                case GLFW.GLFW_KEY_LEFT_BRACKET -> "leftsquarebracket";
                case GLFW.GLFW_KEY_RIGHT_BRACKET -> "rightsquarebracket";
                default -> null;
            };
        }
        return name == null ? null
                : new ResourceLocation("tacz_project_pneuma",
                        "textures/gui/scp5k_keys/" + name + ".png");
    }

    private static float[] projectHit(Minecraft mc, Vec3 hit, int width, int height) {
        float[] center = {width * 0.5f, height * 0.5f};
        if (hit == null) {
            return center;
        }
        var camera = mc.gameRenderer.getMainCamera();
        Vec3 delta = hit.subtract(camera.getPosition());
        Vector3f forward = new Vector3f(0f, 0f, -1f).rotate(camera.rotation());
        Vector3f rightVector = new Vector3f(1f, 0f, 0f).rotate(camera.rotation());
        Vector3f upVector = new Vector3f(0f, 1f, 0f).rotate(camera.rotation());
        double depth = delta.x * forward.x() + delta.y * forward.y() + delta.z * forward.z();
        if (depth <= 0.05) {
            return center;
        }
        double right = delta.x * rightVector.x() + delta.y * rightVector.y() + delta.z * rightVector.z();
        double up = delta.x * upVector.x() + delta.y * upVector.y() + delta.z * upVector.z();
        double fov = Mth.clamp(mc.options.fov().get(), 30, 110);
        double focal = height * 0.5 / Math.tan(Math.toRadians(fov) * 0.5);
        float x = (float) (width * 0.5 + right * focal / depth);
        float y = (float) (height * 0.5 - up * focal / depth);
        return Float.isFinite(x) && Float.isFinite(y)
                ? new float[]{Mth.clamp(x, 0f, width), Mth.clamp(y, 0f, height)}
                : center;
    }

    private static void drawSpacedText(GuiGraphics graphics, Minecraft mc, String text, int x,
                                       int y, float spacing) {
        float cursor = x;
        for (int index = 0; index < text.length(); index++) {
            String letter = text.substring(index, index + 1);
            graphics.drawString(mc.font, letter, Math.round(cursor), y, 0xFFD4D4D4, false);
            cursor += mc.font.width(letter) + spacing;
        }
    }

    private static void clearState() {
        heldTarget = null;
        completed = false;
        focusLostStartedNanos = 0L;
        lastAttemptNanos = 0L;
        lastHoldSignalNanos = 0L;
        completionTarget = null;
        fadingTarget = null;
        dispatching = false;
        pendingWorkbenchOpenNanos = 0L;
    }

    private static boolean shouldUseBlockDirectly(BlockState state) {
        return state.getBlock() instanceof PneumaInteractable ||
                state.getBlock() instanceof DoorBlock ||
                state.getBlock() instanceof ButtonBlock ||
                state.getBlock() instanceof LeverBlock;
    }

    private record Target(BlockPos blockPos, int entityId, boolean instant, boolean likely,
                          boolean availableWithoutGun, boolean deployable, Vec3 location) {
        private boolean sameAs(Target other) {
            if (other == null) {
                return false;
            }
            return blockPos != null ? blockPos.equals(other.blockPos) :
                    other.blockPos == null && entityId == other.entityId;
        }
    }

    @Mod.EventBusSubscriber(modid = "tacz_project_pneuma", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Keys {
        private Keys() {}

        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(INTERACT);
        }
    }
}
