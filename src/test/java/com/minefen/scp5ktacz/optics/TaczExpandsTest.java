/*
 * Checks how the optics code behaves when TACZ Expands counts as loaded. The shared Game is built
 * once, and the mod list is replaced so that minecraft, forge, taczexpands and every id in
 * game.mods report as loaded. The tests hold a scoped rifle, aim, press keys or scroll. They then
 * read back TACZ's scope zoom number, a hotbar field, the optic policy's choices, the projection's
 * captured FOVs and the config default. Several tests switch static TACZExpandsClient flags and
 * switch them back at the end so later tests see the same state; advanced rendering is left on.
 */
package com.minefen.scp5ktacz.optics;

import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsCompat;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsOpticPolicy;
import com.minefen.scp5ktacz.client.compat.taczexpands.TaczExpandsScopeProjection;
import com.minefen.scp5ktacz.client.variablezoom.VariableZoomScopeEffect;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.util.math.MathUtil;
import group.taczexpands.client.TACZExpandsClient;
import host.Game;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaczExpandsTest {
    private static Game game;

    @BeforeAll
    static void start() {
        game = Optics.start();
        // Each id becomes a ModContainer with version "1.0.0", and "taczexpands" is added beside
        // the host's own mods so compat checks against ModList see it loaded.
        ModList.get().setLoadedMods(Stream.concat(Stream.of("minecraft", "forge", "taczexpands"), game.mods.keySet().stream())
                .map(id -> new ModContainer(id, "1.0.0")).toList());
    }

    @Test
    void variableZoomStepsAsideForTaczExpands() {
        Optics.hold(game, Optics.gun(Optics.RIFLE, Optics.SCOPE, 1, null));
        Optics.aim(game, true);
        // One press and release of key code 66 with a tick between, then three ticks to let the
        // packet settle; the assertion below expects TACZ itself to step the scope from zoom
        // number 1 to 2, not the variable zoom.
        game.press(66);
        game.tick();
        game.release(66);
        game.tick(3);
        ItemStack gun = game.player.m_21205_();
        assertEquals(2, AttachmentItemDataAccessor.getZoomNumberFromTag(IGun.getIGunOrNull(gun).getAttachmentTag(gun, AttachmentType.SCOPE)),
                "the zoom key is TACZ's own: one step");
        // While aimed the wheel is not taken for zoom here; the assertion expects the hotbar field
        // to end at 8.
        game.scroll(1);
        assertEquals(8, game.localPlayer().m_150109_().f_35977_, "the wheel goes to the hotbar");
        game.scroll(-1);
        assertFalse(VariableZoomScopeEffect.isScopeOnlyMagnificationActive());
        // Aim is released so the next test starts unaimed.
        Optics.aim(game, false);
    }

    @Test
    void lowMagnificationScopesKeepTheLegacyProjectionWhileAdvancedRenderingIsOn() {
        // The two guns differ only in their scope zoom index, 0 for low and 1 for high, so the
        // policy's answers hinge on that index and the advanced rendering flag.
        ItemStack low = Optics.gun(Optics.RIFLE, Optics.SCOPE, 0, null);
        ItemStack high = Optics.gun(Optics.RIFLE, Optics.SCOPE, 1, null);
        TACZExpandsClient.Companion.setAdvancedRendering(true);
        assertTrue(TaczExpandsOpticPolicy.shouldUseLegacyLowMagnification(low));
        assertFalse(TaczExpandsOpticPolicy.shouldUseHighMagnificationPath(low));
        assertTrue(TaczExpandsOpticPolicy.shouldUseHighMagnificationPath(high));
        // With advanced rendering off, even the low scope leaves the legacy path and takes the
        // high magnification path.
        TACZExpandsClient.Companion.setAdvancedRendering(false);
        assertFalse(TaczExpandsOpticPolicy.shouldUseLegacyLowMagnification(low));
        assertTrue(TaczExpandsOpticPolicy.shouldUseHighMagnificationPath(low));
        // Switched back on because the other tests expect advanced rendering enabled.
        TACZExpandsClient.Companion.setAdvancedRendering(true);
    }

    @Test
    void theScopeWorldPassTakesTheScopeFovAndTheModelFovIsRecorded() {
        Optics.hold(game, Optics.gun(Optics.RIFLE, Optics.SCOPE, 1, null));
        TACZExpandsClient.Companion.setPatchMainTargetDraw(true);
        Optics.aim(game, true);
        // A one-element array so the listener lambda can write to it; NaN stays if no AFTER_LEVEL
        // stage ran during the tick.
        float[] world = {Float.NaN};
        MinecraftForge.EVENT_BUS.addListener((RenderLevelStageEvent event) -> {
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) world[0] = TaczExpandsScopeProjection.getCapturedScopeWorldFov();
        });
        game.tick();
        // The unmagnified FOV is the product of the two values read from the game; with
        // magnification 3 it is the base MathUtil.magnificationToFov turns into the FOV the scope
        // world pass should have captured.
        double unmagnified = game.minecraft.f_91066_.m_231837_().m_231551_() * game.localPlayer().m_108565_();
        assertEquals(MathUtil.magnificationToFov(3, unmagnified), world[0], 1e-3, "the world pass of the frame");
        assertEquals(40.0F, TaczExpandsScopeProjection.getCapturedGunModelFov(), 1e-3);
        TACZExpandsClient.Companion.setPatchMainTargetDraw(false);
        Optics.aim(game, false);
    }

    @Test
    void theAdvancedRenderingDefaultIsReadFromItsConfigFile() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("taczexpands-client.toml");
        Files.createDirectories(file.getParent());
        // Three files, expected false, true and false: a plain table name with an indented key and
        // a trailing comment; a quoted table name; and a key under another table plus a
        // commented-out key, so only the last line in Visual Settings may count.
        String[] cases = {"[Visual Settings]\n  enableAdvancedRenderingByDefault = false # off\n",
                "[\"Visual Settings\"]\nenableAdvancedRenderingByDefault = true\n",
                "[Other]\nenableAdvancedRenderingByDefault = true\n[Visual Settings]\n#enableAdvancedRenderingByDefault = true\n"
                        + "enableAdvancedRenderingByDefault = false\n"};
        boolean[] expected = {false, true, false};
        for (int i = 0; i < cases.length; i++) {
            Files.writeString(file, cases[i]);
            // Each write gets its own modification time (1,000,000, 2,000,000 and 3,000,000 ms),
            // so no two versions of the file share a timestamp; the pause then lets over a second
            // go by before the value is asked for.
            Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(1_000_000L * (i + 1)));
            Optics.pause(1100);
            assertEquals(expected[i], TaczExpandsCompat.isAdvancedRenderingEnabledByDefault(), cases[i]);
        }
        // Deleted so the config directory holds no leftover file for other tests.
        Files.delete(file);
    }
}
