/*
 * Runs the camera page in three modes: an album grid of thumbnails, a single-photo view, and an
 * editor that paints on a copy of a photo. The selected photo id ties the modes together. open
 * builds a PhotoDoodle and a dynamic texture for that photo, render re-uploads the doodle whenever
 * it changed, and closeEditor releases the texture again. render also jumps to a newly captured
 * photo, and the input methods route clicks, drags, scrolling and keys by the current mode.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.media.TerminalMessenger;
import com.minefen.scp5ktacz.tablet.client.media.TerminalPhotoStore;
import com.minefen.scp5ktacz.tablet.core.PhotoCodec;
import com.minefen.scp5ktacz.tablet.core.PhotoDoodle;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Camera page: photo album, shutter, doodling on a photo, delete and send. */
public final class TerminalCameraUI {
    private enum Mode { ALBUM, VIEW, EDIT }

    // a page of thumbnails stays within the 8 textures TerminalPhotoStore keeps
    private static final int COLUMNS = 3, ROWS = 2, THUMB_W = 124, THUMB_H = 78;
    /**
     * The enlarged photo fills a 336 × 210 rectangle; BAR is the y position of the button row.
     */
    private static final int IMG_X = 134, IMG_Y = 60, IMG_W = 336, IMG_H = 210, BAR = 288;

    private final TerminalUI owner;
    private Mode mode = Mode.ALBUM;
    /**
     * When set, the album shows a hint and the view shows a send button for this player.
     */
    private UUID recipient;
    private UUID selected;
    /**
     * This is the id of the newest capture already shown. render compares it with
     * TerminalCamera.latest() so each new capture opens only once.
     */
    private UUID seenLatest;
    /**
     * The scroll position counts thumbnail rows, not photos; the first photo shown is at index
     * offset * COLUMNS.
     */
    private int offset;
    private String status = "";
    private PhotoDoodle doodle;
    private DynamicTexture texture;
    private ResourceLocation location;
    /**
     * Every doodle change sets this flag, and render uploads the pixels to the texture only while
     * it is set.
     */
    private boolean dirty;
    private boolean drawing;
    private int color = TerminalMapOverlay.COLORS[0];
    private int radius = 3;

    public TerminalCameraUI(TerminalUI owner) { this.owner = owner; }

    public void recipient(UUID to) { recipient = to; }

    public boolean editing() { return mode == Mode.EDIT; }

    public void enter() {
        closeEditor();
        mode = Mode.ALBUM;
        offset = 0;
        status = "";
        // Recording the current newest photo here stops render from jumping to a capture taken
        // before the page was entered.
        seenLatest = TerminalCamera.latest();
    }

    public void dispose() {
        // closeEditor only turns EDIT into VIEW, so the mode is reset here.
        closeEditor();
        mode = Mode.ALBUM;
    }

    private void closeEditor() {
        drawing = false;
        doodle = null;
        // The registered texture is released before its references are dropped.
        if (location != null) Minecraft.m_91087_().m_91097_().m_118513_(location);
        location = null;
        texture = null;
        // Leaving the editor returns to the viewed photo; other modes are left unchanged.
        if (mode == Mode.EDIT) mode = Mode.VIEW;
    }

    private void open() {
        try {
            // The mode becomes EDIT only after every step succeeds. On failure, closeEditor frees
            // any texture already registered, and the page stays in VIEW with an error status.
            doodle = new PhotoDoodle(TerminalPhotoStore.pixels(selected, false));
            texture = new DynamicTexture(new NativeImage(PhotoCodec.WIDTH, PhotoCodec.HEIGHT, false));
            location = Minecraft.m_91087_().m_91097_().m_118490_("terminal_doodle", texture);
            // This forces the first render to fill the blank texture from the doodle.
            dirty = true;
            mode = Mode.EDIT;
            status = "";
        } catch (IOException | RuntimeException ex) {
            closeEditor();
            status = "pneuma.tablet.chat.bad_photo";
        }
    }

    private void upload() {
        NativeImage image = texture.m_117991_();
        int[] pixels = doodle.pixels();
        for (int y = 0; y < PhotoCodec.HEIGHT; y++) {
            for (int x = 0; x < PhotoCodec.WIDTH; x++) {
                int c = pixels[y * PhotoCodec.WIDTH + x];
                // Alpha and green are kept and the red and blue bytes are swapped. Example:
                // 0xFF112233 becomes 0xFF332211.
                image.m_84988_(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        // Pushes the changed image to the texture, then clears dirty.
        texture.m_117985_();
        dirty = false;
    }

    public void render(GuiGraphics g, double[] mouse) {
        TerminalTheme t = TerminalTheme.current();
        UUID latest = TerminalCamera.latest();
        // A new capture opens in VIEW unless the editor is open. seenLatest is not updated while
        // editing, so the jump happens on the first render after editing ends.
        if (latest != null && !latest.equals(seenLatest) && mode != Mode.EDIT) {
            seenLatest = latest;
            selected = latest;
            mode = Mode.VIEW;
        }
        List<TerminalPhotoStore.Photo> album = TerminalPhotoStore.album();
        // If the selected photo has left the album, for example after a delete, the page falls
        // back to the grid.
        if (mode == Mode.VIEW && album.stream().noneMatch(p -> p.id().equals(selected))) mode = Mode.ALBUM;
        if (mode == Mode.ALBUM) {
            // The largest offset is the total number of rows minus ROWS. Example: 7 photos give (6
            // / 3) - 2 + 1 = 1. An empty album gives 0 - 2 + 1 = -1, which is raised to 0.
            offset = Math.max(0, Math.min(offset, (album.size() - 1) / COLUMNS - ROWS + 1));
            if (album.isEmpty()) TerminalWidgets.text(g, TerminalWidgets.tr("pneuma.tablet.camera.empty"), 114, 70, t.muted());
            for (int i = 0; i < COLUMNS * ROWS && offset * COLUMNS + i < album.size(); i++) {
                // Columns are 136 px apart and rows 90 px apart; click uses the same layout.
                int x = 104 + i % COLUMNS * 136, y = IMG_Y + i / COLUMNS * 90;
                if (mouse != null && TerminalWidgets.hit(mouse[0], mouse[1], x, y, THUMB_W, THUMB_H))
                    g.m_280509_(x - 2, y - 2, x + THUMB_W + 2, y + THUMB_H + 2, t.accent());
                TerminalPhotoStore.draw(g, album.get(offset * COLUMNS + i).id(), false, x, y, THUMB_W, THUMB_H);
            }
            TerminalWidgets.button(g, 104, BAR, 80, "pneuma.tablet.camera.capture", mouse);
            if (recipient != null) TerminalWidgets.text(g, TerminalWidgets.clip(TerminalWidgets.tr("pneuma.tablet.camera.pick"), 220), 192, BAR + 7, t.muted());
            TerminalWidgets.text(g, album.size() + "/" + TerminalPhotoStore.ALBUM_LIMIT, 460, BAR + 7, t.muted());
        } else if (mode == Mode.VIEW) {
            TerminalPhotoStore.draw(g, selected, false, IMG_X, IMG_Y, IMG_W, IMG_H);
            TerminalWidgets.button(g, 104, BAR, 60, "pneuma.tablet.back", mouse);
            TerminalWidgets.button(g, 168, BAR, 60, "pneuma.tablet.camera.draw", mouse);
            TerminalWidgets.button(g, 232, BAR, 60, "pneuma.tablet.camera.delete", mouse);
            if (recipient != null) TerminalWidgets.button(g, 296, BAR, 60, "pneuma.tablet.chat.send", mouse);
        } else {
            if (dirty) upload();
            g.m_280411_(location, IMG_X, IMG_Y, IMG_W, IMG_H, 0.0F, 0.0F, PhotoCodec.WIDTH, PhotoCodec.HEIGHT, PhotoCodec.WIDTH, PhotoCodec.HEIGHT);
            TerminalWidgets.button(g, 104, BAR, 60, "pneuma.tablet.camera.cancel", mouse);
            TerminalWidgets.button(g, 168, BAR, 60, "pneuma.tablet.camera.undo", mouse);
            TerminalWidgets.button(g, 232, BAR, 60, "pneuma.tablet.camera.save", mouse);
            for (int i = 0; i < TerminalMapOverlay.COLORS.length; i++) {
                int x = 300 + i * 17, c = TerminalMapOverlay.COLORS[i];
                g.m_280509_(x, BAR, x + 14, BAR + 22, c == color ? t.accent() : t.line());
                g.m_280509_(x + 3, BAR + 3, x + 11, BAR + 19, c);
            }
            // The brush preview is the brush diameter in photo pixels scaled to screen width, at
            // least 1 px, centred on the button row.
            int size = Math.max(1, radius * 2 * IMG_W / PhotoCodec.WIDTH);
            g.m_280509_(440, BAR + 11 - size / 2, 440 + size, BAR + 11 - size / 2 + size, color);
        }
        // status holds either a translation key or the text from TerminalMessenger.status(); both
        // pass through tr.
        if (!status.isEmpty()) TerminalWidgets.text(g, TerminalWidgets.clip(TerminalWidgets.tr(status), 396), 104, 275, t.muted());
    }

    public boolean click(double x, double y, int button) {
        // Only the first mouse button is handled.
        if (button != 0) return false;
        if (mode == Mode.ALBUM) {
            if (TerminalWidgets.hit(x, y, 104, BAR, 80, 22)) {
                TerminalSounds.click();
                TerminalCamera.start();
                return true;
            }
            List<TerminalPhotoStore.Photo> album = TerminalPhotoStore.album();
            for (int i = 0; i < COLUMNS * ROWS && offset * COLUMNS + i < album.size(); i++) {
                // These hit boxes match the thumbnail positions that render draws for the same
                // offset.
                if (TerminalWidgets.hit(x, y, 104 + i % COLUMNS * 136, IMG_Y + i / COLUMNS * 90, THUMB_W, THUMB_H)) {
                    selected = album.get(offset * COLUMNS + i).id();
                    mode = Mode.VIEW;
                    status = "";
                    TerminalSounds.click();
                    return true;
                }
            }
            return false;
        }
        if (mode == Mode.VIEW) {
            if (TerminalWidgets.hit(x, y, 104, BAR, 60, 22)) mode = Mode.ALBUM;
            else if (TerminalWidgets.hit(x, y, 168, BAR, 60, 22)) open();
            else if (TerminalWidgets.hit(x, y, 232, BAR, 60, 22)) {
                // If the delete fails, the view stays open and shows a file error.
                if (TerminalPhotoStore.delete(selected)) mode = Mode.ALBUM;
                else status = "pneuma.tablet.camera.file_error";
            } else if (recipient != null && TerminalWidgets.hit(x, y, 296, BAR, 60, 22)) {
                if (TerminalMessenger.sendPhoto(recipient, selected)) {
                    mode = Mode.ALBUM;
                    owner.showMessages();
                } else status = TerminalMessenger.busy() ? "pneuma.tablet.chat.sending" : TerminalMessenger.status();
            } else return false;
            // Every handled view button reaches this line; an unmatched click has already returned
            // false.
            TerminalSounds.click();
            return true;
        }
        // A press inside the photo starts a stroke in photo coordinates, and this path plays no
        // click sound.
        if (TerminalWidgets.hit(x, y, IMG_X, IMG_Y, IMG_W, IMG_H)) {
            drawing = true;
            doodle.begin(photoX(x), photoY(y), color, radius);
            dirty = true;
            return true;
        }
        if (TerminalWidgets.hit(x, y, 104, BAR, 60, 22)) closeEditor();
        else if (TerminalWidgets.hit(x, y, 168, BAR, 60, 22)) { doodle.undo(); dirty = true; }
        else if (TerminalWidgets.hit(x, y, 232, BAR, 60, 22)) save();
        else {
            // Swatches are 14 px wide at a 17 px pitch. The index comes from x, then the exact box
            // check rejects the 3 px gaps. Example: x 320 gives i 1, whose swatch spans 317 to
            // 331.
            int i = (int) Math.floor((x - 300) / 17);
            if (i < 0 || i >= TerminalMapOverlay.COLORS.length || !TerminalWidgets.hit(x, y, 300 + i * 17, BAR, 14, 22)) return false;
            color = TerminalMapOverlay.COLORS[i];
        }
        TerminalSounds.click();
        return true;
    }

    private void save() {
        try {
            // On success the editor closes back to VIEW. On failure the edits stay open with an
            // error status.
            TerminalPhotoStore.save(selected, doodle.pixels());
            closeEditor();
            status = "";
        } catch (IOException ex) {
            status = "pneuma.tablet.camera.file_error";
        }
    }

    /**
     * Scales a screen position inside the image rectangle to photo pixels; positions outside the
     * rectangle give indices outside the photo.
     */
    private static int photoX(double x) { return (int) Math.floor((x - IMG_X) * PhotoCodec.WIDTH / IMG_W); }
    private static int photoY(double y) { return (int) Math.floor((y - IMG_Y) * PhotoCodec.HEIGHT / IMG_H); }

    public void drag(double x, double y) {
        // Drags are ignored unless a stroke started inside the photo.
        if (!drawing || doodle == null) return;
        doodle.point(photoX(x), photoY(y));
        dirty = true;
    }

    public void release() {
        // Ends the stroke so the next press starts a new one.
        if (drawing && doodle != null) doodle.end();
        drawing = false;
    }

    public void scroll(double amount) {
        // In the editor, each scroll step changes the brush radius by one, within 1 to 12. In the
        // album it moves one row, and the upper bound is applied at the next render. Scrolling in
        // VIEW does nothing.
        if (mode == Mode.EDIT) radius = Math.max(1, Math.min(12, radius + (amount > 0 ? 1 : -1)));
        else if (mode == Mode.ALBUM) offset = Math.max(0, offset + (amount > 0 ? -1 : 1));
    }

    public boolean key(int key, int modifiers) {
        // In the editor, key code 90 with modifier bit 2 undoes the last stroke; this is checked
        // before the key 256 handling below.
        if (mode == Mode.EDIT && key == 90 && (modifiers & 2) != 0) {
            doodle.undo();
            dirty = true;
            return true;
        }
        // Key 256 steps back one level, from EDIT to VIEW or from VIEW to ALBUM. In the album the
        // key is left to the caller.
        if (key != 256 || mode == Mode.ALBUM) return false;
        if (mode == Mode.EDIT) closeEditor();
        else mode = Mode.ALBUM;
        return true;
    }
}
