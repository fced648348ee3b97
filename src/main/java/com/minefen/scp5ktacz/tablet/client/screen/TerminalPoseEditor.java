/*
 * Runs a scrollable side panel of widgets that edits the shared TerminalPoseConfig for one mode,
 * keyframe and part at a time. Every rebuild recreates all widgets from the current selection
 * state and stores each with an unscrolled y, so layout can shift them by the scroll offset and
 * hide any outside the visible band. The owning screen forwards clicks, drags, releases, scrolls,
 * keys, characters and ticks; a click decides which widget gets later keys and drag events.
 * preview() turns the playback clock or the timeline slider position into a pose, and the slider
 * writes back into that same position.
 */
package com.minefen.scp5ktacz.tablet.client.screen;

import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalSounds;
import com.minefen.scp5ktacz.tablet.core.AnimationMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class TerminalPoseEditor {
	private final TerminalScreen screen;
	/**
	 * Keeps each widget's unscrolled y, so layout can reposition it from the same origin whenever
	 * the scroll changes.
	 */
	private record Entry(AbstractWidget widget, int baseY) {}
	private final List<Entry> entries = new ArrayList<>();
	/**
	 * Receives key and character events; set by click.
	 */
	private AbstractWidget focused;
	/**
	 * Receives drag and release events from the click that captured it until release clears it.
	 */
	private AbstractWidget dragged;
	private int left;
	private int width;
	private int height;
	private int mode;
	/**
	 * Keyframe index 0..2; the default 2 matches timeline 1.0, since timeline is set to frame *
	 * 0.5.
	 */
	private int frame = 2;
	private int part;
	private int scroll;
	private boolean playing;
	private boolean thirdPerson;
	private int viewAngle;
	/**
	 * System.nanoTime() at the moment play was toggled; preview() measures loop time from it.
	 */
	private long playStart;
	private double timeline = 1.0;
	private Timeline timelineWidget;
	private String message = "";

	private static final String[] MODES = {"hold", "draw", "stow", "camera_pose"};
	private static final String[] PARTS = {"tablet", "left", "right", "screen"};

	public TerminalPoseEditor(TerminalScreen screen) {this.screen = screen;}

	public int width() {return width;}
	public boolean thirdPerson() {return thirdPerson;}
	public int viewAngle() {return viewAngle;}

	public void resize(int screenW, int screenH) {
		// Takes a third of the screen, clamped to 184..254, and docks to the right edge: 900 gives
		// 254, 480 gives 184.
		width = Math.min(254, Math.max(184, screenW / 3));
		left = screenW - width;
		height = screenH;
		build();
	}

	private Component tr(String key) {return Component.m_237115_(key);}

	private TerminalPoseConfig.Transform selected() {
		// Reads the config singleton on every call, so edits go to whichever config is current
		// after a reload.
		return TerminalPoseConfig.get().frame(thirdPerson, mode, frame).part(part);
	}

	private void add(AbstractWidget widget, int y) {entries.add(new Entry(widget, y));}

	private void button(String key, int x, int y, int w, Runnable action) {
		add(Button.m_253074_(tr(key), b -> action.run()).m_252987_(left + x, y, w, 20).m_253136_(), y);
	}

	/**
	 * Discards all widgets, focus and drag target and rebuilds them, so labels, row counts and
	 * field texts always match the current selection; it ends with layout() to place them at the
	 * current scroll.
	 */
	private void build() {
		entries.clear();
		focused = dragged = null;
		int inner = width - 16;
		// Widths for rows of three or four buttons with 2px gaps: width 254 gives inner 238, third
		// 78, quarter 58.
		int third = (inner - 4) / 3;
		int quarter = (inner - 6) / 4;
		for (int i = 0; i < 4; i++) {
			int id = i;
			button("pneuma.tablet.editor." + MODES[i], 8 + i * (quarter + 2), 29, quarter, () -> {
				mode = id;
				// Stow starts on keyframe 0 and the other modes on 2; keyframes 0, 1, 2 map to
				// timeline 0, 0.5, 1.
				frame = (mode == 2 ? 0 : 2);
				timeline = frame * 0.5;
				playing = false;
				build();
			});
		}
		for (int i = 0; i < 4; i++) {
			int id = i;
			// In third person the fourth button is labelled head but still selects part 3.
			button("pneuma.tablet.editor." + (thirdPerson && i == 3 ? "head" : PARTS[i]), 8 + i * (quarter + 2), 54, quarter, () -> {part = id; build();});
		}
		button("pneuma.tablet.editor.frame", 8, 80, inner / 2 - 1, () -> {frame = (frame + 1) % 3; timeline = frame * 0.5; playing = false; build();});
		// The label is fixed when built, so toggling rebuilds to swap play and stop; playStart is
		// reset so the loop restarts at zero.
		button(playing ? "pneuma.tablet.editor.stop" : "pneuma.tablet.editor.play", 9 + inner / 2, 80, inner / 2 - 1, () -> {
			playing = !playing;
			playStart = System.nanoTime();
			build();
		});

		String[] labels = fieldLabels();
		for (int i = 0; i < labels.length; i++) {
			int field = i;
			// Rows sit 23px apart from y 115; render draws their labels 5px lower to line up with
			// the 18px boxes.
			int y = 115 + i * 23;
			EditBox box = new EditBox(Minecraft.m_91087_().f_91062_, left + 55, y, width - 114, 18, Component.m_237113_(labels[i]));
			box.m_94199_(14);
			box.m_94144_(number(value(field)));
			// Applies each parseable value as it is typed; partial text such as "-" fails to parse
			// and leaves the config unchanged, and NaN or Infinity are dropped by the finite
			// check.
			box.m_94151_(s -> {
				try {
					double v = Double.parseDouble(s);
					if (Double.isFinite(v)) set(field, v);
				} catch (NumberFormatException ignored) {}
			});
			add(box, y);
			add(Button.m_253074_(Component.m_237113_("−"), b -> {
				// The step is read at press time, so holding shift gives a tenth; the box is then
				// refreshed from value(field) so it shows the clamped result.
				double step = step(field);
				set(field, value(field) - step);
				box.m_94144_(number(value(field)));
			}).m_252987_(left + width - 55, y, 21, 18).m_253136_(), y);
			add(Button.m_253074_(Component.m_237113_("+"), b -> {
				double step = step(field);
				set(field, value(field) + step);
				box.m_94144_(number(value(field)));
			}).m_252987_(left + width - 31, y, 21, 18).m_253136_(), y);
		}

		// Kept in a field so preview() can push playback progress into the slider.
		timelineWidget = new Timeline(left + 8, 282, inner, 20, timeline);
		add(timelineWidget, 282);
		// Shows the result as a message key and also syncs the visuals; reload reports success
		// with the same saved key.
		button("pneuma.tablet.editor.save", 8, 310, third, () -> {message = TerminalPoseConfig.save() ? "pneuma.tablet.editor.saved" : "pneuma.tablet.editor.error"; TerminalController.syncVisual(); build();});
		button("pneuma.tablet.editor.reload", 10 + third, 310, third, () -> {message = TerminalPoseConfig.reload() ? "pneuma.tablet.editor.saved" : "pneuma.tablet.editor.error"; build();});
		button("pneuma.tablet.editor.reset", 12 + 2 * third, 310, third, () -> {
			// A fresh instance serves only as the source of default values.
			TerminalPoseConfig defaults = new TerminalPoseConfig();
			if (part == 3 && !thirdPerson) {
				TerminalPoseConfig c = TerminalPoseConfig.get();
				// Restores the full 0..1 screen crop and the default offset.
				c.screenU0 = 0; c.screenV0 = 0; c.screenU1 = 1; c.screenV1 = 1; c.screenOffset = defaults.screenOffset;
			} else {
				selected().set(defaults.frame(thirdPerson, mode, frame).part(part));
			}
			build();
		});

		String[] timing = timingLabels();
		TerminalPoseConfig config = TerminalPoseConfig.get();
		// Snapshot used only for the boxes' initial text.
		int[] values = {config.gunHolsterMs, config.drawMs, config.stowMs};
		for (int i = 0; i < 3; i++) {
			int index = i;
			int y = 371 + i * 24;
			EditBox box = new EditBox(Minecraft.m_91087_().f_91062_, left + 94, y, width - 106, 18, Component.m_237113_(timing[i]));
			box.m_94199_(5);
			box.m_94144_(Integer.toString(values[i]));
			box.m_94151_(s -> {
				try {
					int n = Integer.parseInt(s);
					// Values outside 0..3000 are ignored; then holster is capped at 2000 and draw
					// and stow are raised to at least 100, so typing 50 stores drawMs 100 while
					// the box still shows 50.
					if (n < 0 || n > 3000) return;
					TerminalPoseConfig c = TerminalPoseConfig.get();
					if (index == 0) c.gunHolsterMs = Math.min(2_000, n);
					else if (index == 1) c.drawMs = Math.max(100, n);
					else c.stowMs = Math.max(100, n);
				} catch (NumberFormatException ignored) {}
			});
			add(box, y);
		}

		button(thirdPerson ? "pneuma.tablet.editor.to_first" : "pneuma.tablet.editor.to_third",
				8, 450, inner, () -> {thirdPerson = !thirdPerson; build();});
		// No rebuild is needed; the angle steps 0, 45, ..., 315 and wraps.
		button("pneuma.tablet.editor.rotate_view", 8, 475, inner, () -> viewAngle = (viewAngle + 45) % 360);
		button("pneuma.tablet.editor.done", 8, 500, inner, screen::toggleEditor);
		layout();
	}

	private String[] fieldLabels() {
		// The first-person screen part edits five crop and offset fields, and every other case
		// edits seven transform fields, so changing part or view must rebuild to change the row
		// count.
		if (part == 3 && !thirdPerson) return new String[]{"U0", "V0", "U1", "V1", tr("pneuma.tablet.editor.field.offset").getString()};
		return new String[]{"X", "Y", "Z", tr("pneuma.tablet.editor.field.rot_x").getString(), tr("pneuma.tablet.editor.field.rot_y").getString(), tr("pneuma.tablet.editor.field.rot_z").getString(), tr("pneuma.tablet.editor.field.scale").getString()};
	}

	private String[] timingLabels() {
		return new String[]{tr("pneuma.tablet.editor.timing.holster").getString(), tr("pneuma.tablet.editor.timing.draw").getString(), tr("pneuma.tablet.editor.timing.stow").getString()};
	}

	private double value(int i) {
		if (part == 3 && !thirdPerson) {
			TerminalPoseConfig c = TerminalPoseConfig.get();
			return switch (i) {case 0 -> c.screenU0; case 1 -> c.screenV0; case 2 -> c.screenU1; case 3 -> c.screenV1; default -> c.screenOffset;};
		}
		return selected().value(i);
	}

	private void set(int i, double v) {
		if (part == 3 && !thirdPerson) {
			TerminalPoseConfig c = TerminalPoseConfig.get();
			// U0 and V0 stay in 0..0.45 and U1 and V1 in 0.55..1, so the crop edges cannot cross:
			// a typed U1 of 0.3 is stored as 0.55.
			switch (i) {case 0 -> c.screenU0 = AnimationMath.clamp(v, 0, 0.45); case 1 -> c.screenV0 = AnimationMath.clamp(v, 0, 0.45); case 2 -> c.screenU1 = AnimationMath.clamp(v, 0.55, 1); case 3 -> c.screenV1 = AnimationMath.clamp(v, 0.55, 1); default -> c.screenOffset = AnimationMath.clamp(v, 0.001, 0.3);}
			return;
		}
		selected().value(i, v);
	}

	private double step(int field) {
		// Screen fields step 0.005; transform fields 0-2 and 6 step 0.01 and the rotations 3-5
		// step 1.0; shift gives a tenth, so a rotation moves 0.1.
		double base = (part == 3 && !thirdPerson ? 0.005 : (field < 3 || field > 5 ? 0.01 : 1.0));
		return base * (ScreenModifiers.shift() ? 0.1 : 1);
	}

	private String number(double value) {return String.format(Locale.ROOT, "%.4f", value);}

	private void layout() {
		// Scroll range is 0..535-height, enough to reach the done button ending near y 520; panels
		// 535px or taller never scroll.
		scroll = Math.max(0, Math.min(scroll, Math.max(0, 535 - height)));
		for (Entry e : entries) {
			int y = e.baseY - scroll;
			e.widget.m_253211_(y);
			// Only widgets wholly inside the band from y 26 to height-5 are shown; hidden ones are
			// skipped by both render and click.
			e.widget.f_93624_ = y >= 26 && y + e.widget.m_93694_() <= height - 5;
		}
	}

	public TerminalPoseConfig.ScenePose preview() {
		TerminalPoseConfig config = TerminalPoseConfig.get();
		if (playing) {
			// Stow plays over stowMs, camera_pose over a fixed 350 ms, and hold and draw over
			// drawMs.
			int duration = switch (mode) {case 2 -> config.stowMs; case 3 -> 350; default -> config.drawMs;};
			double elapsed = (System.nanoTime() - playStart) / 1_000_000.0;
			// Each loop lasts duration+500 ms and the position holds at 1 for the extra 500: with
			// drawMs 400, 1000 ms gives 100 % 900 → 0.25 and 700 ms gives 1.
			timeline = Math.min(1, (elapsed % (duration + 500)) / duration);
			if (timelineWidget != null) timelineWidget.previewValue(timeline);
		}
		return config.editorPreview(thirdPerson, mode, timeline);
	}

	public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
		// Re-places widgets first so drawing matches the current scroll and height.
		layout();
		g.m_280509_(left, 0, left + width, height, 0xF21B252B);
		g.m_280509_(left, 0, left + 1, height, 0xFF758984);
		g.m_280614_(Minecraft.m_91087_().f_91062_, tr("pneuma.tablet.pose_editor"), left + 9, 10, 0xFFE8EFEB, false);
		// This box is the view toggle; click() tests the same bounds.
		g.m_280509_(left + width - 86, 4, left + width - 7, 23, 0xFF354A50);
		g.m_280614_(Minecraft.m_91087_().f_91062_, tr(thirdPerson ? "pneuma.tablet.editor.to_first" : "pneuma.tablet.editor.to_third"), left + width - 82, 10, 0xFFEEEEEE, false);
		g.m_280588_(left + 2, 26, left + width, height - 3);
		for (Entry e : entries) if (e.widget.f_93624_) e.widget.m_88315_(g, mouseX, mouseY, partial);
		String[] labels = fieldLabels();
		for (int i = 0; i < labels.length; i++) g.m_280056_(Minecraft.m_91087_().f_91062_, labels[i], left + 10, 120 + i * 23 - scroll, 0xFFB9C6C2, false);
		String state = Component.m_237115_("pneuma.tablet.editor." + MODES[mode]).getString() + " / "
				+ Component.m_237115_("pneuma.tablet.editor." + (thirdPerson && part == 3 ? "head" : PARTS[part])).getString()
				+ "  " + Component.m_237115_("pneuma.tablet.editor.keyframe_short").getString() + (frame * 50) + "%  "
				+ Component.m_237115_("pneuma.tablet.editor.preview_short").getString() + Math.round(timeline * 100) + "%";
		g.m_280056_(Minecraft.m_91087_().f_91062_, state, left + 8, 104 - scroll, 0xFFB4CFBF, false);
		g.m_280554_(Minecraft.m_91087_().f_91062_, tr(part == 3 && !thirdPerson ? "pneuma.tablet.editor.screen_hint" : "pneuma.tablet.editor.final_hint"), left + 8, 259 - scroll, width - 16, 0xFFB4C3BD);
		if (!message.isEmpty()) g.m_280554_(Minecraft.m_91087_().f_91062_, tr(message), left + 8, 337 - scroll, width - 16, 0xFFE8D3A0);
		String[] timing = timingLabels();
		for (int i = 0; i < 3; i++) g.m_280056_(Minecraft.m_91087_().f_91062_, timing[i], left + 9, 377 + i * 24 - scroll, 0xFFBAC4C3, false);
		g.m_280554_(Minecraft.m_91087_().f_91062_, tr(thirdPerson ? "pneuma.tablet.editor.third_hint" : "pneuma.tablet.editor.hint"), left + 8, 430 - scroll, width - 16, 0xFF99AAA5);
		g.m_280618_();
	}

	/**
	 * Returns false only for points left of the panel; every other click is consumed even if no
	 * widget is hit.
	 */
	public boolean click(double x, double y, int button) {
		if (x < left) return false;
		if (button == 0 && x >= left + width - 86 && x < left + width - 7 && y >= 4 && y < 23) {
			thirdPerson = !thirdPerson;
			build();
			TerminalSounds.click();
			return true;
		}
		// Positions must be current before hit-testing, or a click could land on a stale location.
		layout();
		AbstractWidget hit = null;
		for (Entry e : entries) if (e.widget.f_93624_ && e.widget.m_6375_(x, y, button)) {
			hit = e.widget;
			break;
		}
		// Only the hit widget keeps focus; all others lose it.
		for (Entry e : entries) e.widget.m_93692_(e.widget == hit);
		boolean present = false;
		// A clicked button whose action called build() has already been dropped from entries, so a
		// stale widget is never kept as focus or drag target.
		for (Entry e : entries) if (e.widget == hit) present = true;
		focused = dragged = (present ? hit : null);
		return true;
	}

	/**
	 * Only the widget captured on click, such as the timeline slider, receives drags.
	 */
	public void drag(double x, double y, int button, double dx, double dy) {if (dragged != null) dragged.m_7979_(x, y, button, dx, dy);}
	public void release(double x, double y, int button) {if (dragged != null) dragged.m_6348_(x, y, button); dragged = null;}
	/**
	 * Each wheel unit moves one 23px field row; positive delta scrolls toward the top, and layout
	 * clamps the result.
	 */
	public boolean scroll(double x, double y, double delta) {if (x < left) return false; scroll -= (int) (delta * 23); layout(); return true;}
	public boolean keyPressed(int key, int scan, int modifiers) {return focused != null && focused.m_7933_(key, scan, modifiers);}
	public boolean charTyped(char character, int modifiers) {return focused != null && focused.m_5534_(character, modifiers);}
	public void tick() {for (Entry e : entries) if (e.widget instanceof EditBox box) box.m_94120_();}

	/**
	 * Slider over 0..1 whose value is the preview timeline; a user move stops playback, while
	 * previewValue updates the value and label without stopping it.
	 */
	private final class Timeline extends AbstractSliderButton {
		Timeline(int x, int y, int w, int h, double value) {
			super(x, y, w, h, Component.m_237119_(), value);
			m_5695_();
		}

		@Override
		protected void m_5695_() {
			// Shows the position as a whole percent: 0.375 displays 38%.
			m_93666_(Component.m_237115_("pneuma.tablet.editor.timeline").m_130946_(" " + Math.round(f_93577_ * 100) + "%"));
		}

		@Override
		protected void m_5697_() {
			timeline = AnimationMath.clamp(f_93577_, 0, 1);
			playing = false;
		}

		void previewValue(double value) {
			f_93577_ = AnimationMath.clamp(value, 0, 1);
			m_5695_();
		}
	}

	private static final class ScreenModifiers {
		static boolean shift() {
			return Screen.m_96638_();
		}
	}
}
