/*
 * Puts the four armor pieces on the local player by holding and using each one, then draws the
 * player into a counting buffer to see which armor textures get geometry. The draw method gives
 * each render type a vertex consumer that ignores the vertex data and counts one vertex per
 * m_5752_ call under the type's string. The hood and uniform textures can then be told apart by
 * their counts. Taking the helmet off on the server must remove the hood's vertices and restore
 * the model's hat flag.
 */
package com.minefen.scp5ktacz.world;

import com.minefen.scp5ktacz.armor.FoundationArmor;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.Game;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

class ArmorTest {
    static final String HOOD = "RenderType[armor_cutout_no_cull:tacz_project_pneuma:textures/armor/scp5k_hood.png]";
    /**
     * Only the texture name contains "hood", so the replace gives the same render type with
     * scp5k_uniform.png.
     */
    static final String UNIFORM = HOOD.replace("hood", "uniform");

    /** Draws the local player as the level renderer does, counting the vertices given to each render type. */
    static Map<String, Integer> draw(Game game) {
        // A TreeMap keeps its keys sorted, so the map's string in failure messages always lists
        // them in the same order.
        Map<String, Integer> vertices = new TreeMap<>();
        MultiBufferSource buffers = type -> new VertexConsumer() {
            public VertexConsumer m_5483_(double x, double y, double z) { return this; }
            public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
            public VertexConsumer m_7421_(float u, float v) { return this; }
            public VertexConsumer m_86008_(int overlay) { return this; }
            public VertexConsumer m_85969_(int light) { return this; }
            public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            public void m_5752_() { vertices.merge(type.toString(), 1, Integer::sum); }
        };
        // Renders the player entity at the origin with a new pose stack and packed light built
        // from 15, 15.
        game.minecraft.m_91290_().m_114384_(game.localPlayer(), 0, 0, 0, 0, 1, new PoseStack(), buffers, LightTexture.m_109885_(15, 15));
        return vertices;
    }

    @Test
    void theFourPiecesArePutOnAndDrawnWithTheirModelAndTextureAndTheHoodHidesTheHat() {
        Game game = Play.start();
        Play.lookAt(0.5, 80, 3);
        // Each piece is held and used in turn. Only the head and feet slots are checked
        // afterwards.
        for (var piece : new Item[] {FoundationArmor.HELMET.get(), FoundationArmor.CHESTPLATE.get(), FoundationArmor.LEGGINGS.get(), FoundationArmor.BOOTS.get()}) {
            Play.hold(new ItemStack(piece));
            Play.use();
        }
        assertSame(FoundationArmor.HELMET.get(), game.localPlayer().m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertSame(FoundationArmor.BOOTS.get(), game.localPlayer().m_6844_(EquipmentSlot.FEET).m_41720_());

        Map<String, Integer> drawn = draw(game);
        // Four vertices make one quad for the hood. The uniform's 28 make seven quads, one for
        // each bone.
        assertEquals(4, drawn.get(HOOD), drawn.toString());
        assertEquals(28, drawn.get(UNIFORM),
                "jacket, trousers, boots: a quad a bone");
        PlayerModel<?> model = ((PlayerRenderer) game.minecraft.m_91290_().m_114382_(game.localPlayer())).m_7200_();
        // f_102809_.f_104207_ on the renderer's model stays false while the helmet is worn.
        assertFalse(model.f_102809_.f_104207_, "the hood hides the hat layer");

        // Clears the head slot on the server side. The two ticks let the client catch up before
        // the player is drawn again.
        game.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        game.tick(2);
        drawn = draw(game);
        assertNull(drawn.get(HOOD));
        assertTrue(model.f_102809_.f_104207_);
    }
}
