/*
 * Checks that, with a shader pack active through Oculus, the scope's picture-in-picture capture
 * passes keep colortex0 history apart from the normal view, and that capture passes do not advance
 * the shader frame counter. The test builds an Iris pipeline over 2x2 render targets. At each
 * AFTER_SKY stage it reads what the pass found in colortex0 and writes a value unique to that
 * pass, so the next pass of the same kind can be checked against it.
 */
package com.minefen.scp5ktacz.optics;

import com.minefen.scp5ktacz.client.compat.oculus.OculusScopeCompat;
import com.minefen.scp5ktacz.client.variablezoom.ScopePipCapture;
import host.Game;
import net.irisshaders.iris.gl.buffer.ShaderStorageBufferHolder;
import net.irisshaders.iris.gl.image.GlImage;
import net.irisshaders.iris.gl.texture.TextureType;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.targets.RenderTargets;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL11;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OculusScopeTest {
    /** Per level pass: 1 for a scope capture pass, the colortex0 value found at its start, the value it then drew. */
    private static final List<int[]> PASSES = new ArrayList<>();

    private static int colortex(int texture, int value) {
        // Four ints receive the 2x2 RGBA bytes; the low byte of the first int is taken as the
        // found value.
        int[] pixels = new int[4];
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        int found = pixels[0] & 0xFF;
        // Every pixel is overwritten with value, so the next pass that reads this texture sees
        // what this pass left.
        java.util.Arrays.fill(pixels, value);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 2, 2, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return found;
    }

    @Test
    void pipKeepsTheShaderPackHistoryOfTheNormalViewApart() {
        Game game = Optics.start();
        // Listing oculus among the loaded mods, together with the pipeline built below, lets the
        // compat code detect a shader pack.
        ModList.get().setLoadedMods(Stream.concat(Stream.of("minecraft", "forge", "oculus"), game.mods.keySet().stream())
                .map(id -> new ModContainer(id, "1.0.0")).toList());
        RenderTargets targets = new RenderTargets(2, 2, 1);
        new IrisRenderingPipeline(targets, Set.of(new GlImage(TextureType.TEXTURE_2D, 2, 2, 1)), new ShaderStorageBufferHolder(64));
        assertTrue(OculusScopeCompat.isShaderPackInUse());
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
            int capture = ScopePipCapture.isCapturePass() ? 1 : 0;
            // A capture pass writes 100 + n and a normal pass writes n, n being the pass index
            // modulo 100; for example, the fourth pass writes 103 if it is a capture.
            int drawn = 100 * capture + PASSES.size() % 100;
            PASSES.add(new int[]{capture, colortex(targets.get(0).getMainTexture(), drawn), drawn});
        });

        Optics.aim(game, true);
        int frames = SystemTimeUniforms.COUNTER.getAsInt();
        PASSES.clear();
        for (int i = 0; i < 12; i++) game.frame();
        assertEquals(12, SystemTimeUniforms.COUNTER.getAsInt() - frames, "capture passes do not count as frames");
        // last is indexed by pass kind (0 normal, 1 capture); -1 means that kind has not been seen
        // yet.
        int[] last = {-1, -1};
        int captures = 0;
        for (int[] pass : PASSES) {
            if (last[pass[0]] >= 0) assertEquals(last[pass[0]], pass[1], "each view finds its own history");
            last[pass[0]] = pass[2];
            captures += pass[0];
        }
        // Twelve frames must give exactly twelve normal passes, and at least two captures are
        // needed so that one capture's history is checked against another's.
        assertTrue(captures >= 2 && PASSES.size() - captures == 12, captures + " captures");
    }
}
