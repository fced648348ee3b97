// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.functional.MuzzleFlashRender: draws the muzzle flash at the
// gun's muzzle_flash node for a short time after the local player fires.
package com.tacz.guns.client.model.functional;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.IFunctionalRenderer;
import com.tacz.guns.client.model.SlotModel;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Vector3f;

public class MuzzleFlashRender implements IFunctionalRenderer {
    private static final long TIME_RANGE = 50;
    private static final SlotModel MODEL = new SlotModel(true);
    private static volatile long shootTimeStamp = -1;
    @Nullable
    private static Vector3f muzzlePosition;
    private final BedrockGunModel bedrockGunModel;

    public MuzzleFlashRender(BedrockGunModel bedrockGunModel) {
        this.bedrockGunModel = bedrockGunModel;
    }

    public static void onShoot() {
        shootTimeStamp = System.currentTimeMillis();
    }

    public static long getShootTimeStamp() {
        return shootTimeStamp;
    }

    // Where the first-person muzzle was last drawn, in camera space.
    @Nullable
    public static Vector3f getMuzzlePosition() {
        return muzzlePosition;
    }

    @Override
    public void render(PoseStack poseStack, VertexConsumer buffer, ItemDisplayContext transformType, int light, int overlay) {
        if (transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND) {
            muzzlePosition = poseStack.m_85850_().m_252922_().transformPosition(new Vector3f());
        }
        if (transformType != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || bedrockGunModel.getCurrentGunItem().m_41619_()
                || System.currentTimeMillis() - shootTimeStamp > TIME_RANGE) {
            return;
        }
        MODEL.m_7695_(poseStack, buffer, light, overlay, 1, 1, 1, 1);
    }
}
