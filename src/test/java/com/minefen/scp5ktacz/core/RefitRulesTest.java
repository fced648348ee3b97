/*
 * Checks, inside a running game, that gun refitting depends on a gunsmith table the player can see
 * and reach. The client's refit key opens the refit screen only when such a table is near. The
 * server refuses refit and laser-colour messages once the table is gone, or when a message names a
 * slot other than the held one. The pack built before all tests holds a carbine that takes scopes
 * and lasers, two scopes and a muzzle brake. Each test drives the shared GunKit game with key
 * presses, screen clicks and raw messages, then reads the held gun's scope id. clear runs after
 * every test, so the order of tests does not matter.
 */
package com.minefen.scp5ktacz.core;

import com.minefen.scp5ktacz.config.Scp5kCommonConfig;
import com.minefen.scp5ktacz.refit.GunsmithRefitRules;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.builder.AttachmentItemBuilder;
import com.tacz.guns.block.AbstractGunSmithTableBlock;
import com.tacz.guns.client.gui.GunRefitScreen;
import com.tacz.guns.init.ModItems;
import com.tacz.guns.network.NetworkHandler;
import com.tacz.guns.network.message.*;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.*;
import org.junit.jupiter.api.*;
import org.lwjgl.glfw.GLFW;

import static com.minefen.scp5ktacz.core.GunKit.GAME;
import static com.tacz.guns.api.DefaultAssets.EMPTY_ATTACHMENT_ID;
import static org.junit.jupiter.api.Assertions.*;

class RefitRulesTest {
    /** A one-block gunsmith table, as a gun pack may add. */
    private static final Block TABLE = new AbstractGunSmithTableBlock(BlockBehaviour.Properties.m_284310_()) {
        @Override
        public BlockPos getRootPos(BlockPos pos, BlockState state) {
            return pos;
        }
    };
    private static ResourceLocation carbine;
    private static ResourceLocation acog;
    private static ResourceLocation redDot;

    @BeforeAll
    static void pack() {
        // Only scope and laser are allowed, so the muzzle brake registered below does not fit the
        // carbine.
        carbine = GunKit.gun("carbine", "rifle", "{\"ammo\":\"test:556\",\"allow_attachment_types\":[\"scope\",\"laser\"]}");
        acog = GunKit.attachment("acog", "scope", "{}");
        // Both attachments are scopes; the free-mode test relies on acog coming before red_dot by
        // id.
        redDot = GunKit.attachment("red_dot", "scope", "{}");
        GunKit.attachment("brake", "muzzle", "{}");
    }

    @AfterEach
    void clear() {
        GAME.minecraft.m_91152_(null);
        // Each slot up to the inventory's size is emptied, so a red dot or the ammo left by one
        // test cannot feed the next.
        for (int i = 0; i < inventory().m_6643_(); i++) inventory().m_6836_(i, ItemStack.f_41583_);
        // Air goes back at height 64, row 2, where every test places its table.
        place(0, 2, Blocks.f_50016_);
    }

    private static void place(int y, int z, Block block) {
        // Blocks go at x 0, height 64 + y and row z; with the player at (0.5, 64, 0.5), row 2 is
        // about two blocks ahead.
        GAME.server.m_129783_().m_7731_(new BlockPos(0, 64 + y, z), block.m_49966_(), 3);
        // Two ticks let the change reach the client before the next step reads it.
        GAME.tick(2);
    }

    private static Inventory inventory() {
        return GAME.player.m_150109_();
    }

    private static int slot() {
        return inventory().f_35977_;
    }

    /** A TACZ message as its client screens send it. */
    private static void send(Object message) {
        NetworkHandler.CHANNEL.sendToServer(message);
        // The two ticks give the server time to handle the message and send the result back.
        GAME.tick(2);
    }

    private static ResourceLocation scope(ItemStack gun) {
        return IGun.getIGunOrNull(gun).getAttachmentId(gun, AttachmentType.SCOPE);
    }

    private static ResourceLocation scope() {
        return scope(GAME.player.m_21205_());
    }

    private static void pressRefitKey() {
        GAME.press(GLFW.GLFW_KEY_Z);
        GAME.release(GLFW.GLFW_KEY_Z);
        GAME.tick(2);
    }

    /** The scope slot button, then the first attachment on the right. */
    private static void refitFirstScope() {
        GunKit.click(19, 19);
        // The attachment list sits at the screen's right edge, so its first entry is clicked 21
        // pixels in from the current screen width.
        GunKit.click(GAME.minecraft.f_91080_.f_96543_ - 21, 59);
    }

    private static void giveRedDot() {
        // Slot 5 is where the refit messages in these tests look for the attachment to install.
        inventory().m_6836_(5, AttachmentItemBuilder.create().setId(redDot).build());
    }

    @Test
    void refittingFromTheInventoryNeedsATableInReach() {
        GunKit.hold(GunKit.stack(carbine));
        giveRedDot();
        pressRefitKey();
        // With no table placed, the key opens no screen and the require_workbench message is shown
        // instead.
        assertNull(GAME.minecraft.f_91080_, "no table");
        assertEquals("message.tacz_project_pneuma.refit.require_workbench", GAME.minecraft.f_91065_.f_92990_.getString());

        place(0, 2, TABLE);
        pressRefitKey();
        assertInstanceOf(GunRefitScreen.class, GAME.minecraft.f_91080_);
        refitFirstScope();
        assertEquals(redDot, scope());
        // Slot 5 is now empty, which shows the red dot was taken from the inventory.
        assertTrue(inventory().m_8020_(5).m_41619_());
    }

    @Test
    void serverRejectsRefitsAwayFromTheTableOrOfAnotherSlot() {
        GunKit.hold(GunKit.stack(carbine, acog));
        giveRedDot();
        place(0, 2, TABLE);
        pressRefitKey();
        // The screen was opened while the table stood; the table is removed before the click, so
        // only the server's check can keep the acog in place.
        place(0, 2, Blocks.f_50016_);
        refitFirstScope();
        assertEquals(acog, scope(), "table gone");

        place(0, 2, TABLE);
        ItemStack other = GunKit.stack(carbine);
        inventory().m_6836_(slot() + 1, other);
        // A second carbine sits one slot to the right and the message names that slot; it stays
        // bare because it is not the held gun.
        send(new ClientMessageRefitGun(5, slot() + 1, AttachmentType.SCOPE));
        assertEquals(EMPTY_ATTACHMENT_ID, scope(other), "not the held gun");

        GunKit.hold(GunKit.stack(carbine, GunKit.attachment("laser", "laser", "{}")));
        send(new ClientMessageLaserColor(slot(), 0xFF0000));
        place(0, 2, Blocks.f_50016_);
        // The first colour was set beside the table; this one is sent after the table is removed,
        // so red must remain.
        send(new ClientMessageLaserColor(slot(), 0x00FF00));
        ItemStack gun = GAME.player.m_21205_();
        assertEquals(0xFF0000, IGun.getIGunOrNull(gun).getAttachmentTag(gun, AttachmentType.LASER).m_128451_("LaserColor"));
    }

    @Test
    void tableMustBeVisibleAndNear() {
        GunKit.hold(GunKit.stack(carbine));
        place(0, 2, TABLE);
        // mayRefit is asked directly, without the screen, so only the sight and distance rules are
        // tested.
        assertTrue(GunsmithRefitRules.mayRefit(GAME.player));
        // Two blocks, at heights 64 and 65 in row 1, stand between the player and the table.
        place(0, 1, Blocks.f_50069_);
        place(1, 1, Blocks.f_50069_);
        assertFalse(GunsmithRefitRules.mayRefit(GAME.player), "behind a wall");
        place(0, 1, Blocks.f_50016_);
        place(1, 1, Blocks.f_50016_);
        // At z -2.6 the player is about 4.6 blocks from the table's near face, which must count as
        // out of reach.
        GAME.player.m_6034_(0.5, 64, -2.6);
        assertFalse(GunsmithRefitRules.mayRefit(GAME.player), "out of reach");
        // The player is put back so later tests start from the same spot.
        GAME.player.m_6034_(0.5, 64, 0.5);
    }

    @Test
    void freeModeInstallsAnyCompatibleAttachmentAndUnloadsIntoAFullInventory() {
        // The finally block turns free mode off even if an assertion fails, so the option cannot
        // leak into other tests.
        GunKit.set(Scp5kCommonConfig.FREE_ATTACHMENTS, true);
        try {
            GunKit.hold(GunKit.stack(carbine));
            place(0, 2, TABLE);
            giveRedDot();
            send(new ClientMessageRefitGun(5, slot(), AttachmentType.SCOPE));
            // In free mode, the inventory-based message that TACZ's screen sends is refused, so
            // the red dot in slot 5 is not installed.
            assertEquals(EMPTY_ATTACHMENT_ID, scope(), "TACZ's own refit is off");
            pressRefitKey();
            refitFirstScope();
            // The scope installed is acog, the first compatible scope by id, although only a red
            // dot is in the inventory.
            assertEquals(acog, scope(), "first by id, not from the inventory");

            // Every one of the 36 main slots except the held one gets ammo, so no slot is free for
            // a removed attachment.
            for (int i = 0; i < 36; i++) if (i != slot()) inventory().m_6836_(i, new ItemStack(ModItems.AMMO.get()));
            GAME.tick(2);
            // The second button below the scope slot unloads the scope.
            GunKit.click(19, 39);
            assertEquals(EMPTY_ATTACHMENT_ID, scope(), "removed");
            assertEquals(-1, inventory().m_36062_(), "nothing came back");
        } finally {
            GunKit.set(Scp5kCommonConfig.FREE_ATTACHMENTS, false);
        }
        // The inventory is still full of ammo from the free-mode part, because clear runs only
        // after the test.
        GunKit.hold(GunKit.stack(carbine, acog));
        pressRefitKey();
        GunKit.click(19, 19);
        GunKit.click(19, 39);
        // Outside free mode, unloading into a full inventory is refused: the acog stays and the
        // no_space message is shown.
        assertEquals(acog, scope(), "full inventory");
        assertEquals("gui.tacz.gun_refit.unload.no_space", GAME.minecraft.f_91065_.f_92990_.getString());
    }
}
