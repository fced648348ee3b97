package com.minefen.scp5ktacz.client;

import com.minefen.scp5ktacz.config.SyncedServerConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.network.CommonNetworkCache;
import host.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeConfigSpec;
import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A small gun pack (a rifle, and the same rifle with a red dot) and helpers to hold a gun and let time pass. */
final class Guns {
    static final ResourceLocation RIFLE = new ResourceLocation("test", "rifle");
    static final ResourceLocation DOT_RIFLE = new ResourceLocation("test", "dot_rifle");
    static final ResourceLocation RED_DOT = new ResourceLocation("test", "red_dot");
    /** The model pose at the gun's "probe" bone in the last first-person frame. */
    static final Matrix4f PROBE = new Matrix4f();
    /**
     * Single quotes are swapped for double quotes before use. The muzzle_flash bone sits at z -20
     * and the probe bone at z -10.
     */
    private static final String GEO = "{'minecraft:geometry':[{'bones':[{'name':'root','pivot':[0,24,0]},"
            + "{'name':'idle_view','parent':'root','pivot':[-2,23,-4]},{'name':'iron_view','parent':'root','pivot':[0,22,-2]},"
            + "{'name':'muzzle_flash','parent':'root','pivot':[0,21,-20]},{'name':'scope_pos','parent':'root','pivot':[0,23,-4]},"
            + "{'name':'probe','parent':'root','pivot':[0,21,-10]},"
            + "{'name':'body','parent':'root','pivot':[0,24,0],'cubes':[{'origin':[-1,19,-18],'size':[2,3,20]}]}]}]}";
    // TACZ's camera recoil of one shot: pitch climbs 0.6 degrees, yaw 0.1
    private static final String RECOIL = "'recoil':{'pitch':[{'time':0,'value':[0.6,0.6]},{'time':0.1,'value':[0.6,0.6]}],"
            + "'yaw':[{'time':0,'value':[0.1,0.1]}]}";

    static void load() {
        // The red dot is registered for both sides: common data as a scope, and client data with
        // views_fov 55.
        CommonNetworkCache.INSTANCE.putAttachment(RED_DOT, "{\"type\":\"scope\"}", "{}");
        ClientAssetsManager.INSTANCE.putAttachment(RED_DOT, "{'sight':true,'views':[1],'views_fov':[55],'zoom':[1.5]}".replace('\'', '"'),
                "{'minecraft:geometry':[{'bones':[{'name':'scope_view','pivot':[-2,24,-6]}]}]}".replace('\'', '"'));
        // Only RIFLE sets aim_time (0.25 s) and can_slide. DOT_RIFLE uses the same stats but has
        // the red dot built in.
        gun(RIFLE, "rifle", "'rpm':600,'aim_time':0.25,'weight':3.5,'can_slide':true," + RECOIL);
        gun(DOT_RIFLE, "rifle", "'rpm':600,'weight':3.5,'builtin_attachments':{'scope':'test:red_dot'}," + RECOIL);
    }

    private static void gun(ResourceLocation id, String type, String data) {
        // Every single quote in data becomes a double quote, so data cannot carry a literal single
        // quote.
        CommonNetworkCache.INSTANCE.putGun(id, "{'type':'" + type + "'}", ("{'ammo':'test:ammo'," + data + "}").replace('\'', '"'));
        ClientAssetsManager.INSTANCE.putGunDisplay(id, "{'texture':'test:textures/gun.png','zoom_model_fov':50}", GEO.replace('\'', '"'));
        // The probe bone's renderer copies its pose matrix into PROBE each time the model is
        // drawn.
        TimelessAPI.getGunDisplay(stack(id)).orElseThrow().getGunModel().getNode("probe").functionalRenderer =
                (pose, buffer, context, light, overlay) -> PROBE.set(pose.m_85850_().m_252922_());
    }

    static ItemStack stack(ResourceLocation id) {
        ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
        ModItems.MODERN_KINETIC_GUN.get().setGunId(gun, id);
        // Twenty rounds cover 700 ms of fire at 600 rpm, which is about 7 shots.
        ModItems.MODERN_KINETIC_GUN.get().setCurrentAmmoCount(gun, 20);
        return gun;
    }

    /** The server puts the gun in the selected slot; the client holds it a tick later. */
    static void hold(Game game, ResourceLocation id) {
        // Only the server inventory is set; the two ticks let the client receive the stack.
        game.player.m_150109_().m_6836_(game.player.m_150109_().f_35977_, stack(id));
        game.tick(2);
        assertSame(ModItems.MODERN_KINETIC_GUN.get(), game.localPlayer().m_21205_().m_41720_());
    }

    static BedrockPart root(Game game) {
        return TimelessAPI.getGunDisplay(game.localPlayer().m_21205_()).orElseThrow().getGunModel().getRootNode();
    }

    /** Ticks (each with its frame) for about this many milliseconds of wall time, as the game's timers count it. */
    static void run(Game game, long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while runs at least one tick even for 0 ms. The 10 ms sleeps let the wall-clock
        // timers advance.
        do {
            game.tick();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Frames without ticks for about this many milliseconds, each followed by the sample. */
    static void frames(Game game, long millis, Runnable sample) {
        // No ticks run here, and a zero duration draws no frames.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            game.frame();
            sample.run();
        }
    }

    /** A server config value is changed; the client asks for the new snapshot, as after a config reload. */
    static <T> void serverConfig(Game game, ForgeConfigSpec.ConfigValue<T> value, T to) {
        value.set(to);
        SyncedServerConfig.clearClientSnapshot();
        // Three ticks cover the client's request and the server's reply.
        game.tick(3);
        assertTrue(SyncedServerConfig.hasClientSnapshot());
    }

    /** The left mouse button clicks once: TACZ fires one shot on its timer, run by the next frame. */
    static void fire(Game game, Runnable sample) {
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        // One tick with the button held starts the shot; the frames that follow let TACZ's timer
        // fire it.
        game.tick();
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        frames(game, 60, sample);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wrapped so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
