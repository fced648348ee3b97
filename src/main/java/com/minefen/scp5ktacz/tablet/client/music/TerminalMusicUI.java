/*
 * Runs a music player panel with three list views (library, queue and nearby sources), a
 * now-playing strip and two rows of controls, all placed at fixed pixel coordinates. The render
 * methods and the click, drag, scroll, key and character handlers share the instance's view,
 * offset, search text, focus flag and dragged-queue index. The rectangles tested in click repeat
 * the ones render draws, so any layout number must be changed in both places. Playback, queue,
 * favorite, sort and volume state is read from and changed through TerminalMusicBroadcaster, and
 * remote sources through TerminalMusicClient. The filtered and sorted library list is cached and
 * rebuilt only when one of its inputs changes.
 */
package com.minefen.scp5ktacz.tablet.client.music;

import com.minefen.scp5ktacz.tablet.client.ui.TerminalSounds;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalTheme;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalUI;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class TerminalMusicUI {
   /**
    * Layout constants. LIST_W equals RIGHT minus X (496 - 108 = 388), and VISIBLE_ROWS * ROW_H =
    * 104 makes the list span y 104 to 208, which matches the literal 208 used by the list panels
    * and by drag.
    */
   private static final int X = 108;
   private static final int RIGHT = 496;
   private static final int LIST_Y = 104;
   private static final int LIST_W = 388;
   private static final int ROW_H = 26;
   private static final int VISIBLE_ROWS = 4;
   /**
    * Chooses which list render, click and scroll work on. Switching tabs resets offset and search
    * focus.
    */
   private TerminalMusicUI.View view = TerminalMusicUI.View.LIBRARY;
   /**
    * Index of the first shown row, shared by all views. It is reset on tab changes and clamped
    * each frame to 0..size-4.
    */
   private int offset;
   /**
    * While true, key and character consume all input and typing() reports it.
    */
   private boolean searchFocused;
   /**
    * Raw search text, capped at 64 characters by character(). visibleTracks trims and lowercases
    * it before matching.
    */
   private String search = "";
   /**
    * Queue index being dragged, or -1 for none. It is set from the handle column in click and
    * cleared by release and by clearing the queue.
    */
   private int draggingQueue = -1;
   /**
    * Cache key for visibleTracks. The library list is compared by identity, not contents.
    */
   private List<TerminalMusicLibrary.Track> cachedLibraryRef = List.of();
   private List<TerminalMusicLibrary.Track> cachedVisible = List.of();
   private String cachedSearch = "";
   private TerminalMusicDeviceState.SortMode cachedSort = TerminalMusicDeviceState.SortMode.NAME;
   /**
    * Starting at Long.MIN_VALUE makes the first visibleTracks call rebuild unless the device-state
    * revision happens to equal that value.
    */
   private long cachedStateRevision = Long.MIN_VALUE;
   private UUID cachedDevice;

   /**
    * Forwards the per-frame tick to the library. The UI keeps no timed state of its own.
    */
   public void tick() {
      TerminalMusicLibrary.tick();
   }

   public boolean typing() {
      return this.searchFocused;
   }

   public void blur() {
      this.searchFocused = false;
   }

   /**
    * Returns false when search is unfocused so the caller can handle the key elsewhere. When
    * focused, every key is consumed, including ones that change nothing.
    */
   public boolean key(int key, int scan, int modifiers) {
      if (!this.searchFocused) {
         return false;
      } else {
         // Keys 256 and 257 end editing but keep the current search text.
         if (key == 256 || key == 257) {
            this.searchFocused = false;
         } else if (key == 259) {
            if (!this.search.isEmpty()) {
               this.search = this.search.substring(0, this.search.length() - 1);
            }

            // The offset resets to 0 whenever the filter may have changed, so the list starts at
            // its top.
            this.offset = 0;
         }

         return true;
      }
   }

   /**
    * Appends a character only while focused. ISO control characters are dropped but still
    * consumed, which also keeps newlines out of the search text.
    */
   public boolean character(char ch, int modifiers) {
      if (!this.searchFocused) {
         return false;
      } else {
         if (!Character.isISOControl(ch) && this.search.length() < 64) {
            this.search = this.search + ch;
            this.offset = 0;
         }

         return true;
      }
   }

   /**
    * Draws the three tabs first, then exactly one list view, then the progress strip and the
    * controls, which are drawn in every view.
    */
   public void render(GuiGraphics g, double[] mouse) {
      TerminalTheme t = TerminalTheme.current();
      tab(g, 108, 58, 82, TerminalUI.tr("pneuma.tablet.player.library"), mouse, this.view == TerminalMusicUI.View.LIBRARY);
      tab(g, 194, 58, 82, TerminalUI.tr("pneuma.tablet.player.queue"), mouse, this.view == TerminalMusicUI.View.QUEUE);
      tab(g, 280, 58, 92, TerminalUI.tr("pneuma.tablet.player.nearby"), mouse, this.view == TerminalMusicUI.View.NEARBY);
      if (this.view == TerminalMusicUI.View.LIBRARY) {
         this.renderLibrary(g, mouse, t);
      } else if (this.view == TerminalMusicUI.View.QUEUE) {
         this.renderQueue(g, mouse, t);
      } else {
         this.renderNearby(g, mouse, t);
      }

      this.renderProgress(g, mouse, t);
      this.renderControls(g, mouse, t);
   }

   private void renderLibrary(GuiGraphics g, double[] mouse, TerminalTheme t) {
      // The search box spans x 108 to 344, the same rectangle click tests (x 108, width 236) to
      // give it focus.
      g.m_280509_(108, 80, 344, 100, this.searchFocused ? t.selected() : t.panel());
      text(
         g,
         this.search.isEmpty() ? TerminalUI.tr("pneuma.tablet.player.search_hint") : this.search,
         115,
         87,
         this.search.isEmpty() ? t.muted() : t.text()
      );
      button(g, 348, 80, 148, TerminalUI.tr(TerminalMusicBroadcaster.sortModeKey()), mouse, true);
      // The list is fetched and the offset clamped before drawing, so an offset left over from a
      // longer list (for example before the search narrowed it) cannot skip past the end.
      List<TerminalMusicLibrary.Track> tracks = this.visibleTracks();
      this.clampOffset(tracks.size());
      g.m_280509_(X, LIST_Y, RIGHT, 208, t.panel());
      if (tracks.isEmpty()) {
         text(g, TerminalUI.tr("pneuma.tablet.player.empty"), 116, 116, t.muted());
      } else {
         Path selected = TerminalMusicBroadcaster.selected();

         // Draws at most VISIBLE_ROWS rows starting at offset and stops early when the list runs
         // out.
         for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = this.offset + row;
            if (index >= tracks.size()) {
               break;
            }

            TerminalMusicLibrary.Track track = tracks.get(index);
            // Each row starts 26 pixels below the previous one (row 3 gives y = 104 + 78 = 182).
            // Highlights end at y + 25, leaving a one-pixel gap between rows.
            int y = LIST_Y + row * ROW_H;
            boolean chosen = selected != null && selected.equals(track.path());
            boolean hover = mouse != null && hit(mouse[0], mouse[1], X, y, LIST_W, 25);
            if (chosen || hover) {
               g.m_280509_(X, y, RIGHT, y + ROW_H - 1, chosen ? t.selected() : t.hover());
            }

            if (chosen) {
               // The selected row also gets a 3-pixel accent stripe at its left edge (x 108 to
               // 111).
               g.m_280509_(X, y, 111, y + ROW_H - 1, t.accent());
            }

            // A filled marker in accent color flags favorites. Other tracks get a muted dot.
            text(
               g,
               TerminalMusicBroadcaster.favorite(track.path()) ? "◆" : "·",
               115,
               y + 4,
               TerminalMusicBroadcaster.favorite(track.path()) ? t.accent() : t.muted()
            );
            text(g, fit(track.displayTitle(), 266), 128, y + 4, t.text());
            String meta = track.metadataLine();
            if (!meta.isBlank()) {
               text(g, fit(meta, 260), 128, y + 15, t.muted());
            }

            // Unknown durations are negative, so formatTime shows them as --:-- in the line color.
            textRight(g, formatTime(track.durationSeconds()), 486, y + 9, track.durationSeconds() >= 0.0 ? t.muted() : t.line());
            // Rendering has a side effect here: each frame, the selected track's known duration is
            // pushed to the broadcaster through updateDuration.
            if (chosen && track.durationSeconds() >= 0.0) {
               TerminalMusicBroadcaster.updateDuration(track.path(), track.durationSeconds());
            }
         }

         this.scrollbar(g, tracks.size(), t);
      }
   }

   private void renderQueue(GuiGraphics g, double[] mouse, TerminalTheme t) {
      // The queue holds paths, so each row looks its track up in the library.
      List<Path> queue = TerminalMusicBroadcaster.queue();
      this.clampOffset(queue.size());
      text(g, fit(TerminalUI.tr("pneuma.tablet.player.queue_hint"), 280), 108, 83, t.muted());
      button(g, 398, 80, 98, TerminalUI.tr("pneuma.tablet.player.queue_clear"), mouse, false);
      g.m_280509_(X, LIST_Y, RIGHT, 208, t.panel());
      if (queue.isEmpty()) {
         text(g, TerminalUI.tr("pneuma.tablet.player.queue_empty"), 116, 116, t.muted());
      } else {
         for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = this.offset + row;
            if (index >= queue.size()) {
               break;
            }

            Path path = queue.get(index);
            // findTrack can return null for a path missing from the library. The title then falls
            // back to the file name.
            TerminalMusicLibrary.Track track = this.findTrack(path);
            int y = LIST_Y + row * ROW_H;
            if (mouse != null && hit(mouse[0], mouse[1], X, y, LIST_W, 25)) {
               g.m_280509_(X, y, RIGHT, y + ROW_H - 1, t.hover());
            }

            // The handle glyph changes on the row currently being dragged.
            text(g, this.draggingQueue == index ? "↕" : "≡", 114, y + 9, t.accent());
            // Rows are numbered from 1 with two digits, so index 0 shows as 01.
            text(g, String.format(Locale.ROOT, "%02d", index + 1), 128, y + 9, t.muted());
            text(g, fit(track == null ? path.getFileName().toString() : track.displayTitle(), 235), 152, y + 9, t.text());
            // The x positions 430, 452 and 474 must match the up, down and remove hit tests in
            // click.
            mini(g, 430, y + 3, 18, "↑", mouse);
            mini(g, 452, y + 3, 18, "↓", mouse);
            mini(g, 474, y + 3, 18, "×", mouse);
         }

         this.scrollbar(g, queue.size(), t);
      }
   }

   private void renderNearby(GuiGraphics g, double[] mouse, TerminalTheme t) {
      List<TerminalMusicClient.RemoteSource> nearby = TerminalMusicClient.remoteSources();
      this.clampOffset(nearby.size());
      text(g, TerminalUI.tr("pneuma.tablet.player.nearby_hint"), 108, 83, t.muted());
      g.m_280509_(X, LIST_Y, RIGHT, 208, t.panel());
      if (nearby.isEmpty()) {
         text(g, TerminalUI.tr("pneuma.tablet.player.nearby_empty"), 116, 116, t.muted());
      } else {
         for (int row = 0; row < VISIBLE_ROWS; row++) {
            int index = this.offset + row;
            if (index >= nearby.size()) {
               break;
            }

            TerminalMusicClient.RemoteSource source = nearby.get(index);
            int y = LIST_Y + row * ROW_H;
            if (mouse != null && hit(mouse[0], mouse[1], X, y, LIST_W, 25)) {
               g.m_280509_(X, y, RIGHT, y + ROW_H - 1, t.hover());
            }

            text(g, fit(source.playerName(), 112), 115, y + 4, t.text());
            text(g, fit(source.track(), 210), 115, y + 15, t.muted());
            // The button shows as selected while the source is muted, and its label switches
            // between mute and unmute.
            button(
               g,
               398,
               y + 2,
               94,
               TerminalUI.tr(source.muted() ? "pneuma.tablet.player.unmute" : "pneuma.tablet.player.mute"),
               mouse,
               source.muted()
            );
         }

         this.scrollbar(g, nearby.size(), t);
      }
   }

   /**
    * Fills the strip from y 211 to 259 below the list with cover art, title, metadata, time, a
    * progress bar and a status line.
    */
   private void renderProgress(GuiGraphics g, double[] mouse, TerminalTheme t) {
      int y = 211;
      g.m_280509_(108, y, 496, 259, t.alternate());
      Path selected = TerminalMusicBroadcaster.selected();
      TerminalMusicLibrary.Track track = this.findTrack(selected);
      TerminalMusicCoverCache.draw(g, track == null ? null : track.cover(), 113, y + 5, 38, 38, t.panel());
      // The title falls back to the selected file name, then to the translated "none" text when
      // nothing is selected.
      String title = track != null ? track.displayTitle() : (selected != null ? selected.getFileName().toString() : TerminalUI.tr("pneuma.tablet.player.none"));
      text(g, fit(title, 236), 157, y + 5, t.text());
      String meta = track == null ? "" : track.metadataLine();
      // The listener count is appended to the metadata only while broadcasting in BROADCAST output
      // mode.
      if (TerminalMusicBroadcaster.broadcasting() && TerminalMusicBroadcaster.outputMode() == TerminalMusicDeviceState.OutputMode.BROADCAST) {
         String listeners = this.listenerText();
         meta = meta.isBlank() ? listeners : meta + "  ·  " + listeners;
      }

      text(g, fit(meta, 236), 157, y + 17, t.muted());
      // Negative positions are shown as 0 in both the time label and the progress fill.
      double position = Math.max(0.0, TerminalMusicBroadcaster.positionSeconds());
      double duration = TerminalMusicBroadcaster.durationSeconds();
      textRight(g, formatTime(position) + " / " + formatTime(duration), 488, y + 5, t.muted());
      int px = 157;
      int py = y + 34;
      // The bar is 331 pixels wide (488 - 157).
      int pw = 488 - px;
      int ph = 5;
      g.m_280509_(px, py, px + pw, py + ph, t.line());
      if (duration > 0.0) {
         // The fill is rounded from the played fraction. Position 60 of 240 gives 331 * 0.25 =
         // 82.75, so 83 pixels. The min caps overruns at a full bar.
         int fill = (int)Math.round(pw * Math.min(1.0, position / duration));
         if (fill > 0) {
            g.m_280509_(px, py, px + fill, py + ph, t.accent());
         }
      } else if (TerminalMusicBroadcaster.broadcasting()) {
         // With no known duration while broadcasting, a 32-pixel segment slides one pixel every 12
         // ms and wraps every 299 pixels (about 3.6 s). Math.max keeps the modulus at 1 or more.
         int pulse = (int)(System.currentTimeMillis() / 12L % Math.max(1, pw - 32));
         g.m_280509_(px + pulse, py, px + Math.min(pw, pulse + 32), py + ph, t.accent());
      }

      text(
         g,
         fit(TerminalUI.tr(TerminalMusicBroadcaster.statusKey()), 330),
         157,
         y + 42,
         TerminalMusicBroadcaster.broadcasting() ? t.accent() : t.muted()
      );
   }

   /**
    * Two button rows at y 264 and 290. Every x and width here is repeated in the hit tests at the
    * end of click.
    */
   private void renderControls(GuiGraphics g, double[] mouse, TerminalTheme t) {
      int y = 264;
      button(g, 108, y, 48, TerminalUI.tr("pneuma.tablet.player.prev"), mouse, false);
      button(
         g,
         160,
         y,
         100,
         TerminalUI.tr(
            TerminalMusicBroadcaster.broadcasting() ? "pneuma.tablet.player.broadcasting_short" : "pneuma.tablet.player.play"
         ),
         mouse,
         TerminalMusicBroadcaster.broadcasting()
      );
      button(g, 264, y, 48, TerminalUI.tr("pneuma.tablet.player.stop"), mouse, false);
      button(g, 316, y, 48, TerminalUI.tr("pneuma.tablet.player.next"), mouse, false);
      button(g, 368, y, 128, TerminalUI.tr(TerminalMusicBroadcaster.playModeKey()), mouse, true);
      int y2 = 290;
      button(g, 108, y2, 92, TerminalUI.tr(TerminalMusicBroadcaster.outputModeKey()), mouse, true);
      button(g, 204, y2, 26, "-", mouse, false);
      // The volume label shows the fraction as a whole percent, so 0.75 gives 75%.
      button(g, 234, y2, 64, Math.round(TerminalMusicBroadcaster.volume() * 100.0F) + "%", mouse, false);
      button(g, 302, y2, 26, "+", mouse, false);
      Path selected = TerminalMusicBroadcaster.selected();
      button(
         g,
         332,
         y2,
         78,
         TerminalUI.tr(
            TerminalMusicBroadcaster.favorite(selected) ? "pneuma.tablet.player.favorite_on" : "pneuma.tablet.player.favorite_off"
         ),
         mouse,
         TerminalMusicBroadcaster.favorite(selected)
      );
      button(g, 414, y2, 82, TerminalUI.tr("pneuma.tablet.player.enqueue"), mouse, false);
   }

   /**
    * Handles left clicks only, and tests in order: tabs, view-specific header controls, the list
    * area, then the control rows. It returns true when the click was used.
    */
   public boolean click(double x, double y, int button) {
      if (button != 0) {
         return false;
      } else if (hit(x, y, 108, 58, 82, 20)) {
         this.view = TerminalMusicUI.View.LIBRARY;
         this.offset = 0;
         this.searchFocused = false;
         click();
         return true;
      } else if (hit(x, y, 194, 58, 82, 20)) {
         this.view = TerminalMusicUI.View.QUEUE;
         this.offset = 0;
         this.searchFocused = false;
         click();
         return true;
      } else if (hit(x, y, 280, 58, 92, 20)) {
         this.view = TerminalMusicUI.View.NEARBY;
         this.offset = 0;
         this.searchFocused = false;
         click();
         return true;
      } else if (this.view == TerminalMusicUI.View.LIBRARY && hit(x, y, 108, 80, 236, 20)) {
         this.searchFocused = true;
         return true;
      } else if (this.view == TerminalMusicUI.View.LIBRARY && hit(x, y, 348, 80, 148, 22)) {
         TerminalMusicBroadcaster.cycleSortMode();
         this.offset = 0;
         click();
         return true;
      } else if (this.view == TerminalMusicUI.View.QUEUE && hit(x, y, 398, 80, 98, 22)) {
         // Clearing the queue also ends any drag, since the dragged index would no longer exist.
         TerminalMusicBroadcaster.clearQueue();
         this.offset = 0;
         this.draggingQueue = -1;
         click();
         return true;
      } else if (hit(x, y, X, LIST_Y, LIST_W, VISIBLE_ROWS * ROW_H)) {
         int row = (int)((y - LIST_Y) / ROW_H);
         int index = this.offset + row;
         // Every branch for the three views returns true even when the row is empty, so clicks
         // below the last row never reach the control checks below.
         if (this.view == TerminalMusicUI.View.LIBRARY) {
            List<TerminalMusicLibrary.Track> tracks = this.visibleTracks();
            if (index >= 0 && index < tracks.size()) {
               TerminalMusicLibrary.Track track = tracks.get(index);
               TerminalMusicBroadcaster.select(track.path(), track.durationSeconds());
               click();
            }

            return true;
         } else if (this.view == TerminalMusicUI.View.QUEUE) {
            List<Path> queue = TerminalMusicBroadcaster.queue();
            if (index >= 0 && index < queue.size()) {
               int rowY = LIST_Y + row * ROW_H;
               // The first 18 pixels of a row (x 108 to 126) are the drag handle and start a drag
               // instead of selecting.
               if (hit(x, y, X, rowY, 18, 25)) {
                  this.draggingQueue = index;
               } else if (hit(x, y, 430, rowY + 3, 18, 18)) {
                  // Up and down move the entry by one place, and × removes it. A click elsewhere
                  // on the row selects the track only if it is in the library. The sound plays in
                  // each case.
                  TerminalMusicBroadcaster.moveQueue(index, -1);
               } else if (hit(x, y, 452, rowY + 3, 18, 18)) {
                  TerminalMusicBroadcaster.moveQueue(index, 1);
               } else if (hit(x, y, 474, rowY + 3, 18, 18)) {
                  TerminalMusicBroadcaster.removeQueue(index);
               } else {
                  TerminalMusicLibrary.Track track = this.findTrack(queue.get(index));
                  if (track != null) {
                     TerminalMusicBroadcaster.select(track.path(), track.durationSeconds());
                  }
               }

               click();
            }

            return true;
         } else if (this.view == TerminalMusicUI.View.NEARBY) {
            List<TerminalMusicClient.RemoteSource> nearby = TerminalMusicClient.remoteSources();
            if (index >= 0 && index < nearby.size()) {
               int rowY = LIST_Y + row * ROW_H;
               if (hit(x, y, 398, rowY + 2, 94, 22)) {
                  // Muting acts on the remote source's id, not on the row index.
                  TerminalMusicClient.toggleMute(nearby.get(index).source());
                  click();
               }
            }

            return true;
         }
      }

      // Control rows are reached only for clicks outside the list area.
      if (hit(x, y, 108, 264, 48, 22)) {
         TerminalMusicBroadcaster.previousTrack();
         click();
         return true;
      } else if (hit(x, y, 160, 264, 100, 22)) {
         // While already broadcasting, the play button does nothing but play the click sound.
         if (!TerminalMusicBroadcaster.broadcasting()) {
            TerminalMusicBroadcaster.startSelected();
         }

         click();
         return true;
      } else if (hit(x, y, 264, 264, 48, 22)) {
         TerminalMusicBroadcaster.stop();
         click();
         return true;
      } else if (hit(x, y, 316, 264, 48, 22)) {
         TerminalMusicBroadcaster.nextTrack();
         click();
         return true;
      } else if (hit(x, y, 368, 264, 128, 22)) {
         TerminalMusicBroadcaster.cycleMode();
         click();
         return true;
      } else if (hit(x, y, 108, 290, 92, 22)) {
         TerminalMusicBroadcaster.cycleOutputMode();
         click();
         return true;
      } else if (hit(x, y, 204, 290, 26, 22)) {
         // Volume changes in steps of 0.1 in each direction.
         TerminalMusicBroadcaster.adjustVolume(-0.1F);
         click();
         return true;
      } else if (hit(x, y, 302, 290, 26, 22)) {
         TerminalMusicBroadcaster.adjustVolume(0.1F);
         click();
         return true;
      } else {
         // Favorite and enqueue need a selected track. Without one, the click falls through to the
         // final branch.
         Path selected = TerminalMusicBroadcaster.selected();
         if (hit(x, y, 332, 290, 78, 22) && selected != null) {
            TerminalMusicBroadcaster.toggleFavorite(selected);
            click();
            return true;
         } else if (hit(x, y, 414, 290, 82, 22) && selected != null) {
            TerminalMusicBroadcaster.enqueue(selected);
            click();
            return true;
         } else {
            // Any left click that nothing handled drops search focus and reports itself unused.
            this.searchFocused = false;
            return false;
         }
      }
   }

   /**
    * Only acts in the queue view during a drag, and ignores positions outside y 104 to 208. The
    * target row is clamped to the queue bounds and the entry is moved by the difference.
    * draggingQueue then follows it, so the next drag event measures from the new position:
    * dragging index 2 to a cursor at y 110 with offset 0 gives target 0 and moveQueue(2, -2).
    */
   public void drag(double x, double y) {
      if (this.view == TerminalMusicUI.View.QUEUE && this.draggingQueue >= 0) {
         if (!(y < LIST_Y) && !(y >= 208.0)) {
            int target = this.offset + (int)((y - LIST_Y) / ROW_H);
            int size = TerminalMusicBroadcaster.queue().size();
            target = Math.max(0, Math.min(size - 1, target));
            if (target != this.draggingQueue) {
               TerminalMusicBroadcaster.moveQueue(this.draggingQueue, target - this.draggingQueue);
               this.draggingQueue = target;
            }
         }
      }
   }

   public void release() {
      this.draggingQueue = -1;
   }

   /**
    * Only scrolls inside the list area. A positive amount moves up one row and any other value
    * moves down one, clamped to 0..size-4.
    */
   public boolean scroll(double x, double y, double amount) {
      if (!hit(x, y, X, LIST_Y, LIST_W, VISIBLE_ROWS * ROW_H)) {
         return false;
      } else {
         int size = switch (this.view) {
            case LIBRARY -> this.visibleTracks().size();
            case QUEUE -> TerminalMusicBroadcaster.queue().size();
            case NEARBY -> TerminalMusicClient.remoteSources().size();
         };
         int max = Math.max(0, size - VISIBLE_ROWS);
         this.offset = Math.max(0, Math.min(max, this.offset + (amount > 0.0 ? -1 : 1)));
         return true;
      }
   }

   /**
    * Returns the cached list when the library reference, normalized search text, sort mode,
    * device-state revision and device id all match. The last two are part of the key because the
    * recent and favorite orders read per-track values from TerminalMusicBroadcaster rather than
    * from the tracks.
    */
   private List<TerminalMusicLibrary.Track> visibleTracks() {
      List<TerminalMusicLibrary.Track> library = TerminalMusicLibrary.tracks();
      // Search text is trimmed and lowercased in the root locale, so "  Foo " matches as "foo".
      String needle = this.search.trim().toLowerCase(Locale.ROOT);
      TerminalMusicDeviceState.SortMode sort = TerminalMusicBroadcaster.sortMode();
      long revision = TerminalMusicDeviceState.revision();
      UUID device = TerminalMusicBroadcaster.deviceId();
      if (library == this.cachedLibraryRef
         && needle.equals(this.cachedSearch)
         && sort == this.cachedSort
         && revision == this.cachedStateRevision
         && Objects.equals(device, this.cachedDevice)) {
         return this.cachedVisible;
      } else {
         List<TerminalMusicLibrary.Track> tracks = new ArrayList<>(library.size());

         for (TerminalMusicLibrary.Track track : library) {
            // Name, title, artist and album are joined with newlines before matching. Since the
            // needle cannot contain a newline, a match cannot span two fields.
            if (needle.isEmpty()
               || (track.name() + "\n" + track.displayTitle() + "\n" + track.artist() + "\n" + track.album())
                  .toLowerCase(Locale.ROOT)
                  .contains(needle)) {
               tracks.add(track);
            }
         }

         // A case-insensitive title order sorts the NAME mode and breaks ties in every other mode.
         Comparator<TerminalMusicLibrary.Track> byName = Comparator.comparing(TerminalMusicLibrary.Track::displayTitle, String.CASE_INSENSITIVE_ORDER);
         switch (sort) {
            case NAME:
               tracks.sort(byName);
               break;
            case DURATION:
               // Unknown (negative) durations map to Double.MAX_VALUE, so those tracks sort after
               // every known length.
               tracks.sort(Comparator.comparingDouble((TerminalMusicLibrary.Track t) -> t.durationSeconds() < 0.0 ? Double.MAX_VALUE : t.durationSeconds()).thenComparing(byName));
               break;
            case RECENT:
               // reversed() applies only to the recent key, so newer tracks come first while ties
               // stay in ascending title order.
               tracks.sort(Comparator.comparingLong((TerminalMusicLibrary.Track t) -> TerminalMusicBroadcaster.recent(t.path())).reversed().thenComparing(byName));
               break;
            case FAVORITES:
               // false sorts before true, so negating the favorite flag puts favorites first.
               tracks.sort(Comparator.comparing((TerminalMusicLibrary.Track t) -> !TerminalMusicBroadcaster.favorite(t.path())).thenComparing(byName));
         }

         this.cachedLibraryRef = library;
         // The result is stored as an unmodifiable copy, so callers cannot change the cached list.
         this.cachedVisible = List.copyOf(tracks);
         this.cachedSearch = needle;
         this.cachedSort = sort;
         this.cachedStateRevision = revision;
         this.cachedDevice = device;
         return this.cachedVisible;
      }
   }

   private TerminalMusicLibrary.Track findTrack(Path path) {
      return TerminalMusicLibrary.find(path);
   }

   /**
    * Only the exact-count key takes the listener value as an argument. Other status keys are
    * translated without arguments.
    */
   private String listenerText() {
      String key = TerminalMusicBroadcaster.listenerStatusKey();
      return "pneuma.tablet.player.listeners.exact".equals(key)
         ? TerminalUI.tr(key, TerminalMusicBroadcaster.listenerValue())
         : TerminalUI.tr(key);
   }

   /**
    * Draws only when there are more rows than fit. With 10 rows, the thumb is max(16, 104 * 4 /
    * 10) = 41 pixels, and offset 3 of a maximum of 6 places its top at 104 + 63 * 3 / 6 = 135.
    */
   private void scrollbar(GuiGraphics g, int size, TerminalTheme t) {
      if (size > VISIBLE_ROWS) {
         int barX = 493;
         int full = VISIBLE_ROWS * ROW_H;
         int thumb = Math.max(16, full * VISIBLE_ROWS / size);
         int maxOffset = Math.max(1, size - VISIBLE_ROWS);
         int top = LIST_Y + (full - thumb) * this.offset / maxOffset;
         g.m_280509_(barX, LIST_Y, barX + 2, LIST_Y + full, t.line());
         g.m_280509_(barX, top, barX + 2, top + thumb, t.accent());
      }
   }

   /**
    * Keeps offset between 0 and size - 4. Size 3 gives 0, and size 10 with offset 9 gives 6.
    */
   private void clampOffset(int size) {
      this.offset = Math.max(0, Math.min(this.offset, Math.max(0, size - VISIBLE_ROWS)));
   }

   /**
    * The rectangle is half-open: the left and top edges count, the right and bottom edges do not.
    */
   private static boolean hit(double x, double y, int l, int t, int w, int h) {
      return x >= l && x < l + w && y >= t && y < t + h;
   }

   private static void click() {
      TerminalSounds.click();
   }

   private static void text(GuiGraphics g, String value, int x, int y, int color) {
      g.m_280056_(Minecraft.m_91087_().f_91062_, value, x, y, color, false);
   }

   private static void textRight(GuiGraphics g, String value, int right, int y, int color) {
      Font font = Minecraft.m_91087_().f_91062_;
      g.m_280056_(font, value, right - font.m_92895_(value), y, color, false);
   }

   /**
    * Null gives an empty string. Text that does not fit is cut to the width minus the dots' width,
    * using font.m_92834_, and "..." is appended.
    */
   private static String fit(String value, int width) {
      Font font = Minecraft.m_91087_().f_91062_;
      if (value == null) {
         return "";
      } else if (font.m_92895_(value) <= width) {
         return value;
      } else {
         String dots = "...";
         return font.m_92834_(value, Math.max(0, width - font.m_92895_(dots))) + dots;
      }
   }

   /**
    * NaN, infinite and negative values give --:--. Others are rounded to whole seconds, so 65
    * gives 01:05, 59.6 gives 01:00 and 3725.4 gives 1:02:05.
    */
   private static String formatTime(double seconds) {
      if (!Double.isFinite(seconds) || seconds < 0.0) {
         return "--:--";
      } else {
         long total = Math.max(0L, Math.round(seconds));
         long h = total / 3600L;
         long m = total % 3600L / 60L;
         long s = total % 60L;
         return h > 0L ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%02d:%02d", m, s);
      }
   }

   private static void tab(GuiGraphics g, int x, int y, int width, String label, double[] mouse, boolean selected) {
      button(g, x, y, width, label, mouse, selected);
   }

   /**
    * Mini buttons are never drawn as selected.
    */
   private static void mini(GuiGraphics g, int x, int y, int width, String label, double[] mouse) {
      button(g, x, y, width, label, mouse, false);
   }

   /**
    * Buttons are always 22 pixels high, and hover uses the same size. When selected, an accent
    * line fills the bottom pixel row. The label is inset 4 pixels and fitted to width - 8.
    */
   private static void button(GuiGraphics g, int x, int y, int width, String label, double[] mouse, boolean selected) {
      TerminalTheme t = TerminalTheme.current();
      boolean hover = mouse != null && hit(mouse[0], mouse[1], x, y, width, 22);
      g.m_280509_(x, y, x + width, y + 22, selected ? t.selected() : hover ? t.hover() : t.button());
      if (selected) {
         g.m_280509_(x, y + 21, x + width, y + 22, t.accent());
      }

      text(g, fit(label, width - 8), x + 4, y + 7, t.text());
   }

   /**
    * The switch in scroll covers all three values, so adding a view requires a case there.
    */
   private static enum View {
      LIBRARY,
      QUEUE,
      NEARBY;
   }
}
