// Stand-in for TACZ 1.1.x com.tacz.guns.client.input.InteractKey: with a gun in hand, the interact key uses the
// block the player looks at (gun smith tables and blocks InteractKeyConfigRead allows).
package com.tacz.guns.client.input;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.config.util.InteractKeyConfigRead;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "tacz")
public class InteractKey {
    public static final KeyMapping INTERACT_KEY = new KeyMapping("key.tacz.interact.desc", KeyConflictContext.IN_GAME, KeyModifier.NONE,
            InputConstants.Type.KEYSYM, 79, "key.category.tacz");

    @SubscribeEvent
    public static void onInteractKeyPress(InputEvent.Key event) {
        if (event.getAction() == 1 && INTERACT_KEY.m_90832_(event.getKey(), event.getScanCode())) doInteractLogic();
    }

    @SubscribeEvent
    public static void onInteractMousePress(InputEvent.MouseButton.Post event) {
        if (event.getAction() == 1 && INTERACT_KEY.getKey().m_84868_() == InputConstants.Type.MOUSE
                && INTERACT_KEY.getKey().m_84873_() == event.getButton()) {
            doInteractLogic();
        }
    }

    public static boolean onInteractControllerPress(boolean isPress) {
        if (isPress) doInteractLogic();
        return isPress;
    }

    private static void doInteractLogic() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (minecraft.f_91080_ != null || player == null || player.m_5833_() || !IGun.mainHandHoldGun(player)
                || minecraft.f_91072_ == null || minecraft.f_91073_ == null) {
            return;
        }
        // Only block hits are handled in this stub, whereas TACZ's interact key also works on the
        // entities its config allows.
        if (minecraft.f_91077_ instanceof BlockHitResult block
                && InteractKeyConfigRead.canInteractBlock(minecraft.f_91073_.m_8055_(block.m_82425_()))) {
            minecraft.f_91072_.m_233732_(player, InteractionHand.MAIN_HAND, block);
        }
    }
}
