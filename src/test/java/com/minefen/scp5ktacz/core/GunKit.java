package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.network.Scp5kNetwork;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.network.CommonNetworkCache;
import host.Game;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeConfigSpec;
import org.lwjgl.glfw.GLFW;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

import static org.junit.jupiter.api.Assertions.fail;

/** Gun-pack entries, holding and firing guns, server config changes, screen clicks. */
final class GunKit {
    static final Game GAME = Game.start();

    private GunKit() {
    }

    /** A gun pack entry ("test" namespace unless given). */
    static ResourceLocation gun(String path, String type, String data) {
        ResourceLocation id = new ResourceLocation(path.contains(":") ? path : "test:" + path);
        CommonNetworkCache.INSTANCE.putGun(id, "{\"type\":\"" + type + "\"}", data);
        return id;
    }

    /** Its display: the muzzle bone turned 2 deg up and 3 deg aside. */
    static ResourceLocation display(ResourceLocation id) {
        ClientAssetsManager.INSTANCE.putGunDisplay(id, "{}", "{\"minecraft:geometry\":[{\"bones\":[{\"name\":\"root\",\"pivot\":[0,24,0]},"
                + "{\"name\":\"muzzle_flash\",\"parent\":\"root\",\"pivot\":[3,20,-10],\"rotation\":[2,3,0]}]}]}");
        return id;
    }

    static ResourceLocation attachment(String path, String type, String data) {
        ResourceLocation id = new ResourceLocation("test", path);
        CommonNetworkCache.INSTANCE.putAttachment(id, "{\"type\":\"" + type + "\"}", data);
        ClientAssetsManager.INSTANCE.putAttachment(id, "{}", null);
        return id;
    }

    static ItemStack stack(ResourceLocation gunId, ResourceLocation... attachments) {
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
        IGun gun = IGun.getIGunOrNull(stack);
        gun.setGunId(stack, gunId);
        gun.setCurrentAmmoCount(stack, 30);
        for (ResourceLocation a : attachments) gun.installAttachment(stack, AttachmentItemBuilder.create().setId(a).build());
        return stack;
    }

    /** The server fills the selected slot; the inventory sync brings it to the client. */
    static void hold(ItemStack stack) {
        GAME.player.m_150109_().m_6836_(GAME.player.m_150109_().f_35977_, stack);
        GAME.tick(4);
    }

    static List<EntityKineticBullet> bullets() {
        return GAME.server.m_129783_().m_6249_(null, new AABB(-300, -300, -300, 300, 300, 300), e -> e instanceof EntityKineticBullet)
                .stream().map(EntityKineticBullet.class::cast).toList();
    }

    /** A click (a 600 rpm gun may fire again), ticks until the server fired; the bullet unless it already hit. */
    static EntityKineticBullet fire() {
        List<EntityKineticBullet> before = bullets();
        ItemStack gun = GAME.player.m_21205_();
        IGun iGun = IGun.getIGunOrNull(gun);
        int ammo = iGun.getCurrentAmmoCount(gun);
        sleep(110);
        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        GAME.tick();
        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        for (int i = 0; i < 40 && iGun.getCurrentAmmoCount(gun) == ammo; i++) {
            sleep(10);
            GAME.tick();
        }
        if (iGun.getCurrentAmmoCount(gun) == ammo) fail("no shot");
        return bullets().stream().filter(b -> !before.contains(b)).findFirst().orElse(null);
    }

    /** A server config change, sent to the client as the mod syncs it. */
    static <T> void set(ForgeConfigSpec.ConfigValue<T> value, T to) {
        value.set(to);
        Scp5kNetwork.sendServerConfig(GAME.player);
        GAME.tick(2);
    }

    /** A left click at a GUI position of the open screen. */
    static void click(int x, int y) {
        var window = GAME.minecraft.m_91268_();
        var mouse = GAME.minecraft.f_91067_;
        GAME.moveMouse((x + 0.5) * window.m_85443_() / window.m_85445_() - mouse.m_91589_(),
                (y + 0.5) * window.m_85444_() / window.m_85446_() - mouse.m_91594_());
        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, true);
        GAME.mouse(GLFW.GLFW_MOUSE_BUTTON_LEFT, false);
        GAME.tick(2);
    }

    static void sleep(long ms) {
        LockSupport.parkNanos(ms * 1_000_000L);
    }
}
