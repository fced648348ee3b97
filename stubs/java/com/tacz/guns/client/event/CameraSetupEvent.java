// Stand-in for TACZ 1.1.x com.tacz.guns.client.event.CameraSetupEvent: scope magnification of the world FOV, the
// gun model FOV while aiming, and the camera recoil of the local player's shots.
package com.tacz.guns.client.event;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.pojo.data.gun.GunRecoil;
import com.tacz.guns.util.math.MathUtil;
import com.tacz.guns.util.math.SecondOrderDynamics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class CameraSetupEvent {
    public static final SecondOrderDynamics WORLD_FOV_DYNAMICS = new SecondOrderDynamics(0.5f, 1.2f, 0.5f, 70);
    public static final SecondOrderDynamics ITEM_MODEL_FOV_DYNAMICS = new SecondOrderDynamics(0.5f, 1.2f, 0.5f, 70);
    private static PolynomialSplineFunction pitchSplineFunction;
    private static PolynomialSplineFunction yawSplineFunction;
    private static long shootTimeStamp = -1L;
    private static double xRotO = 0;
    private static double yRotO = 0;

    @SubscribeEvent
    public static void applyScopeMagnification(ViewportEvent.ComputeFov event) {
        if (event.usedConfiguredFov() && event.getCamera().m_90592_() instanceof LocalPlayer player) {
            ItemStack stack = KeepingItemRenderer.getRenderer().getCurrentItem();
            IGun gun = IGun.getIGunOrNull(stack);
            float aim = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress((float) event.getPartialTick());
            float zoom = gun == null ? 1 : Math.max(gun.getAimingZoom(stack), 1);
            event.setFOV(WORLD_FOV_DYNAMICS.update((float) MathUtil.magnificationToFov(1 + (zoom - 1) * aim, event.getFOV())));
        }
    }

    @SubscribeEvent
    public static void applyGunModelFovModifying(ViewportEvent.ComputeFov event) {
        GunDisplayInstance display = TimelessAPI.getGunDisplay(KeepingItemRenderer.getRenderer().getCurrentItem()).orElse(null);
        if (!event.usedConfiguredFov() && display != null && event.getCamera().m_90592_() instanceof LocalPlayer player) {
            float aim = IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress((float) event.getPartialTick());
            event.setFOV(ITEM_MODEL_FOV_DYNAMICS.update(Mth.m_14179_(aim, (float) event.getFOV(), display.getZoomModelFov())));
        }
    }

    @SubscribeEvent
    public static void initialCameraRecoil(GunFireEvent event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (!event.getLogicalSide().isClient() || player == null || event.getShooter() != player) return;
        IGun gun = IGun.getIGunOrNull(event.getGunItemStack());
        if (gun == null) return;
        CommonGunIndex index = TimelessAPI.getCommonGunIndex(gun.getGunId(event.getGunItemStack())).orElse(null);
        if (index == null) return;
        GunRecoil recoil = index.getGunData().getRecoil();
        float modifier = 1 - 0.5f * IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress(1);
        pitchSplineFunction = recoil.genPitchSplineFunction(modifier);
        yawSplineFunction = recoil.genYawSplineFunction(modifier);
        shootTimeStamp = System.currentTimeMillis();
        xRotO = 0;
        yRotO = 0;
    }

    @SubscribeEvent
    public static void applyCameraRecoil(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null || shootTimeStamp < 0) return;
        double time = System.currentTimeMillis() - shootTimeStamp;
        if (pitchSplineFunction != null && pitchSplineFunction.isValidPoint(time)) {
            double value = pitchSplineFunction.value(time);
            player.m_146926_(player.m_146909_() - (float) (value - xRotO));
            xRotO = value;
        }
        if (yawSplineFunction != null && yawSplineFunction.isValidPoint(time)) {
            double value = yawSplineFunction.value(time);
            player.m_146922_(player.m_146908_() - (float) (value - yRotO));
            yRotO = value;
        }
    }
}
