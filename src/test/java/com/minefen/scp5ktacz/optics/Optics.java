/*
 * Builds a small TACZ gun pack in memory for the optics tests. Gun and attachment data go into the
 * common network cache, and display models go into the client assets, with geometry written as
 * JSON by bone and geo. start must run first, because it starts the game and registers the pack
 * before any gun stack is built or held. hold, aim and pause then drive the game with ticks, input
 * and wall time. Drawn swaps in render buffers that record vertex positions per render type, so
 * tests can count what a frame drew.
 */
package com.minefen.scp5ktacz.optics;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.resource.ClientAssetsManager;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.resource.network.CommonNetworkCache;
import host.Game;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A small gun pack (a rifle, a 1.5-6x scope with a second view, a suppressor, a bare pistol) and aiming steps. */
final class Optics {
    static final ResourceLocation RIFLE = new ResourceLocation("tacz", "test_rifle");
    static final ResourceLocation PISTOL = new ResourceLocation("tacz", "test_pistol");
    static final ResourceLocation SCOPE = new ResourceLocation("tacz", "test_scope");
    static final ResourceLocation SUPPRESSOR = new ResourceLocation("tacz", "test_suppressor");

    private Optics() {
    }

    static String bone(String name, String parent, int x, int y, int z, String cubes) {
        // Builds one bone object, leaving out parent and cubes when they are null; pivots are in
        // model pixels, 16 to a block.
        return "{\"name\":\"" + name + "\"" + (parent == null ? "" : ",\"parent\":\"" + parent + "\"")
                + ",\"pivot\":[" + x + "," + y + "," + z + "]" + (cubes == null ? "" : ",\"cubes\":[" + cubes + "]") + "}";
    }

    static String geo(String... bones) {
        // Wraps the bones in a single entry of the minecraft:geometry array.
        return "{\"minecraft:geometry\":[{\"bones\":[" + String.join(",", bones) + "]}]}";
    }

    /** Loads the pack and gives the player the rifle with the scope at zoom number 1 (3x, main view). */
    static Game start() {
        Game game = Game.start();
        CommonNetworkCache pack = CommonNetworkCache.INSTANCE;
        // Both guns share this data: 600 rpm, one shot every 100 ms, a 0.05 s aim time, and only
        // scopes and muzzle devices allowed.
        String data = "{\"ammo\":\"tacz:test_ammo\",\"rpm\":600,\"aim_time\":0.05,\"allow_attachment_types\":[\"scope\",\"muzzle\"]}";
        pack.putGun(RIFLE, "{\"type\":\"rifle\",\"data\":\"tacz:test_rifle\"}", data);
        pack.putGun(PISTOL, "{\"type\":\"pistol\",\"data\":\"tacz:test_pistol\"}", data);
        pack.putAttachment(SCOPE, "{\"type\":\"scope\"}", "{}");
        pack.putAttachment(SUPPRESSOR, "{\"type\":\"muzzle\"}", "{\"silence\":{\"use_silence_sound\":true}}");
        String display = "{\"texture\":\"tacz:gun/test.png\",\"zoom_model_fov\":70,\"muzzle_flash\":{\"scale\":1}}";
        ClientAssetsManager client = ClientAssetsManager.INSTANCE;
        // The rifle's muzzle_flash bone sits 30 px ahead of idle_view (z -20 against z 10), which
        // MuzzleFxTest checks as 1.875 blocks.
        client.putGunDisplay(RIFLE, display, geo(bone("root", null, 0, 24, 0, null),
                bone("iron_view", "root", 0, 30, 8, null), bone("idle_view", "root", -3, 27, 10, null),
                bone("scope_pos", "root", 0, 24, 0, null), bone("lefthand_pos", "root", -3, 26, -8, null),
                bone("muzzle_flash", "root", 0, 29, -20, null)));
        // The pistol has muzzle_pos but no muzzle_flash bone, which is what sends its flash to a
        // world particle in MuzzleFxTest.
        client.putGunDisplay(PISTOL, display, geo(bone("root", null, 0, 24, 0, null),
                bone("iron_view", "root", 0, 28, 8, null), bone("idle_view", "root", -3, 27, 10, null),
                bone("muzzle_pos", "root", 0, 28, -8, null)));
        // ocular_scope is a 3 by 3 pixel pane centred at x 0 and height 30, the part the lens
        // tracker follows; division is a thin vertical bar 0.1 px past it along z.
        String lens = geo(bone("ocular_scope", null, 0, 30, 0, "{\"origin\":[-1.5,28.5,0],\"size\":[3,3,0.2]}"),
                bone("division", null, 0, 30, 0, "{\"origin\":[-0.1,28.5,0.3],\"size\":[0.2,3,0.1]}"));
        // The zoom number indexes these arrays: number 1 gives 3x in view 1 at FOV 40, and number
        // 3 gives 4x in a second view at FOV 60.
        client.putAttachment(SCOPE, "{\"scope\":true,\"zoom\":[1.5,3,6,4],\"views\":[1,1,1,2],\"views_fov\":[40,40,40,60]}", lens);
        client.putAttachment(SUPPRESSOR, "{}", null);
        // Zoom number 1 selects 3x from the zoom list.
        hold(game, gun(RIFLE, SCOPE, 1, null));
        return game;
    }

    static ItemStack gun(ResourceLocation gunId, ResourceLocation scope, int zoomNumber, ResourceLocation muzzle) {
        ItemStack stack = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
        IGun gun = IGun.getIGunOrNull(stack);
        gun.setGunId(stack, gunId);
        // Thirty rounds are loaded so every fire() has a round to shoot.
        gun.setCurrentAmmoCount(stack, 30);
        if (scope != null) {
            gun.installAttachment(stack, AttachmentItemBuilder.create().setId(scope).build());
            // The zoom number is written into the installed scope's tag, so it can only be set
            // after installAttachment.
            AttachmentItemDataAccessor.setZoomNumberToTag(gun.getAttachmentTag(stack, AttachmentType.SCOPE), zoomNumber);
        }
        if (muzzle != null) gun.installAttachment(stack, AttachmentItemBuilder.create().setId(muzzle).build());
        return stack;
    }

    /** Puts the stack in the server player's selected slot; the inventory packet brings it to the client. */
    static void hold(Game game, ItemStack stack) {
        game.player.m_150109_().m_6836_(game.player.m_150109_().f_35977_, stack);
        // Two ticks let the inventory update reach the client.
        game.tick(2);
    }

    /** Holds the aim key until the aim animation is complete. */
    static void aim(Game game, boolean aim) {
        game.mouse(GLFW.GLFW_MOUSE_BUTTON_RIGHT, aim);
        // 40 ticks, 10 ms apart, give at least 0.4 s of wall time, well past the pack's 0.05 s aim
        // time.
        for (int i = 0; i < 40; i++) {
            game.tick();
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption is turned into an unchecked exception, so callers need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Minecraft's render buffers, replaced by ones that keep the vertices written for each render type. */
    static final class Drawn extends RenderBuffers {
        /**
         * The key is the render type's toString, so of() can match texture names that appear in
         * it.
         */
        final Map<String, List<Vector3f>> vertices = new HashMap<>();
        /**
         * The builder of size 16 and the empty map only satisfy the superclass; m_6299_ below
         * hands out recorders instead.
         */
        private final MultiBufferSource.BufferSource source = new MultiBufferSource.BufferSource(new BufferBuilder(16), Map.of()) {
            @Override
            public VertexConsumer m_6299_(RenderType type) {
                List<Vector3f> into = vertices.computeIfAbsent(type.toString(), k -> new ArrayList<>());
                // One scratch vector per consumer holds the last position written; every other
                // attribute call is ignored.
                Vector3f at = new Vector3f();
                return new VertexConsumer() {
                    public VertexConsumer m_5483_(double x, double y, double z) { at.set(x, y, z); return this; }
                    public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
                    public VertexConsumer m_7421_(float u, float v) { return this; }
                    public VertexConsumer m_86008_(int overlay) { return this; }
                    public VertexConsumer m_85969_(int light) { return this; }
                    public VertexConsumer m_5601_(float x, float y, float z) { return this; }
                    // When a vertex ends, a copy of the position is stored so the scratch vector
                    // can be reused.
                    public void m_5752_() { into.add(new Vector3f(at)); }
                };
            }
        };

        static Drawn install(Game game) {
            Drawn drawn = new Drawn();
            // This replaces the game's render buffers field, so it must run before the frames that
            // are to be recorded.
            game.minecraft.f_91038_ = drawn;
            return drawn;
        }

        @Override
        public MultiBufferSource.BufferSource m_110104_() {
            return source;
        }

        /** The vertices drawn with the render types whose name holds the text. */
        List<Vector3f> of(String text) {
            List<Vector3f> found = new ArrayList<>();
            // Matching is by substring, so a text such as muzzle/ collects several render types at
            // once.
            vertices.forEach((type, list) -> {
                if (type.contains(text)) found.addAll(list);
            });
            return found;
        }
    }
}
