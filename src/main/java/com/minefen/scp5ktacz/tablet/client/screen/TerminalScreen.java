/*
 * Hosts the tablet terminal as a client screen and routes input by priority: the terminal camera
 * while active, then the pose editor while editing, otherwise the terminal UI through
 * TerminalRenderer.map, which converts screen points to UI points. Drawing goes to
 * TerminalRenderer with the editor panel on top. The first renderer exception latches
 * renderFailed, after which frames skip the renderer and show an error message while keys still
 * work. lastX, lastY and pointerButton tie a UI press to its drags and release.
 */
package com.minefen.scp5ktacz.tablet.client.screen;

import com.minefen.scp5ktacz.tablet.FoundationTabletModule;
import com.minefen.scp5ktacz.tablet.client.TerminalClientEvents;
import com.minefen.scp5ktacz.tablet.client.TerminalController;
import com.minefen.scp5ktacz.tablet.client.media.TerminalCamera;
import com.minefen.scp5ktacz.tablet.client.pose.TerminalPoseConfig;
import com.minefen.scp5ktacz.tablet.client.render.TabletMesh;
import com.minefen.scp5ktacz.tablet.client.render.TerminalRenderer;
import com.minefen.scp5ktacz.tablet.client.render.TerminalThirdPersonPose;
import com.minefen.scp5ktacz.tablet.client.ui.TerminalUI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;

public final class TerminalScreen extends Screen {
	private final TerminalUI ui = new TerminalUI(this);
	private final TerminalPoseEditor editor = new TerminalPoseEditor(this);
	private boolean editing;
	private boolean renderFailed;
	private double lastX;
	private double lastY;
	/**
	 * -1 means no press is held by the UI; otherwise it is the button whose click the UI accepted.
	 */
	private int pointerButton = -1;

	public TerminalScreen() {super(Component.m_237115_("pneuma.tablet.screen_title"));}

	/**
	 * Rebuilds the editor's widgets for the current screen size each time the screen is set up.
	 */
	@Override protected void m_7856_() {editor.resize(f_96543_, f_96544_);}

	public TerminalUI ui() {return ui;}
	public boolean editing() {return editing;}
	public boolean thirdPersonEditing() {return editing && editor.thirdPerson();}
	public int editorWidth() {return editor.width();}
	public TerminalPoseConfig.ScenePose previewPose() {return editor.preview();}

	public void renderThirdPersonPreview(GuiGraphics g) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91074_ == null) return;
		// Draws into the area left of the panel, at least 50px wide; height 480 and width 1280
		// give worldW 1026 and scale min(216, 410) = 216.
		int worldW = Math.max(50, f_96543_ - editor.width());
		int scale = Math.max(14, Math.min((f_96544_ - 48) / 2, (int) (worldW * 0.4)));
		g.m_280509_(0, 0, worldW, f_96544_, 0xB0182229);
		g.m_280262_();
		// The preview pose applies only while the player is drawn; the finally block clears it
		// even if drawing throws.
		TerminalThirdPersonPose.preview(previewPose());
		try {
			InventoryScreen.renderEntityInInventoryFollowsAngle(g, worldW / 2, f_96544_ / 2 + scale, scale,
					editor.viewAngle() / 20.0F, 0, minecraft.f_91074_);
		} finally {
			TerminalThirdPersonPose.preview(null);
		}
	}

	public void toggleEditor() {}

	@Override public boolean m_7043_() {return false;}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
		if (!renderFailed) {
			try {
				TerminalRenderer.render(this, g, mouseX, mouseY, partial);
			} catch (RuntimeException | LinkageError ex) {
				renderFailed = true;
				FoundationTabletModule.LOG.error("Terminal render failed; ESC remains available", ex);
			}
		}
		if (editing) editor.render(g, mouseX, mouseY, partial);
		if (TerminalController.phase() == TerminalController.Phase.WAIT_OPEN) {
			g.m_280653_(f_96547_, Component.m_237115_("pneuma.tablet.wait_server"), f_96543_ / 2, f_96544_ - 35, 0xFFDDDDDD);
		}
		if (renderFailed || !TabletMesh.get().valid()) {
			g.m_280653_(f_96547_, Component.m_237115_("pneuma.tablet.model_error"), f_96543_ / 2, 20, 0xFFFFBB99);
		}
		g.m_280262_();
	}

	@Override
	public void m_86600_() {
		ui.tick();
		if (editing) editor.tick();
	}

	@Override
	public boolean m_7933_(int key, int scan, int modifiers) {
		if (TerminalCamera.active()) {
			// Key 256 is GLFW's escape; in camera mode escape or the open key leaves the camera,
			// and every key is consumed.
			if (key == 256 || TerminalClientEvents.OPEN.m_90832_(key, scan)) TerminalCamera.exit();
			return true;
		}
		if (!editing && ui.keyPressed(key, scan, modifiers)) return true;
		// Suspends the UI and drops pointer capture before changing the option, and outside
		// first-person view it also suspends the renderer's view.
		if (!editing && Minecraft.m_91087_().f_91066_.f_92103_.m_90832_(key, scan)) {
			ui.suspend();
			pointerButton = -1;
			Options options = Minecraft.m_91087_().f_91066_;
			options.m_92157_(options.m_92176_().m_90614_());
			if (!TerminalController.firstPersonView()) TerminalRenderer.suspendView();
			return true;
		}
		if (editing) {
			// Escape leaves editing without closing the screen.
			if (key == 256) {editing = false; return true;}
			return editor.keyPressed(key, scan, modifiers);
		}
		if (key == 256 || TerminalClientEvents.OPEN.m_90832_(key, scan)) {
			TerminalController.close();
			return true;
		}
		// Unhandled keys are consumed too.
		return true;
	}

	@Override public boolean m_5534_(char character, int modifiers) {return editing ? editor.charTyped(character, modifiers) : ui.charTyped(character, modifiers);}

	@Override
	public void m_94757_(double x, double y) {
		if (TerminalCamera.active()) TerminalCamera.turn(x, y);
		else super.m_94757_(x, y);
	}

	@Override
	public boolean m_6375_(double x, double y, int button) {
		if (TerminalCamera.active()) {
			if (button == 0) TerminalCamera.shutter();
			else if (button == 1) TerminalCamera.exit();
			return true;
		}
		if (editing) {
			editor.click(x, y, button);
			return true;
		}
		if (!TerminalController.interactive() || !TerminalController.firstPersonView()) return true;
		double[] p = TerminalRenderer.map(x, y, true);
		if (p == null) return true;
		// A new press while one is held first releases the old one at its last point, so the UI
		// never holds two presses.
		if (pointerButton != -1) ui.release(lastX, lastY);
		lastX = p[0];
		lastY = p[1];
		// Later drags and the release are forwarded only for the button the UI accepted.
		pointerButton = ui.click(p[0], p[1], button) ? button : -1;
		return true;
	}

	@Override
	public boolean m_7979_(double x, double y, int button, double dx, double dy) {
		if (TerminalCamera.active()) return true;
		if (editing) {
			editor.drag(x, y, button, dx, dy);
			return true;
		}
		if (!TerminalController.interactive() || !TerminalController.firstPersonView() || button != pointerButton) return true;
		double[] p = TerminalRenderer.map(x, y, false);
		if (p != null) {
			// Deltas are in UI coordinates from the last mapped point; unmapped points leave that
			// point unchanged.
			ui.drag(p[0], p[1], p[0] - lastX, p[1] - lastY);
			lastX = p[0];
			lastY = p[1];
		}
		return true;
	}

	@Override
	public boolean m_6348_(double x, double y, int button) {
		if (TerminalCamera.active()) return true;
		if (editing) {
			editor.release(x, y, button);
			return true;
		}
		if (button != pointerButton) return true;
		double[] p = TerminalRenderer.map(x, y, false);
		// The release is delivered even when the point does not map, using the last known point.
		if (p != null) {lastX = p[0]; lastY = p[1];}
		ui.release(lastX, lastY);
		pointerButton = -1;
		return true;
	}

	@Override
	public boolean m_6050_(double x, double y, double delta) {
		if (TerminalCamera.active()) return true;
		if (editing) {
			editor.scroll(x, y, delta);
			return true;
		}
		if (!TerminalController.interactive() || !TerminalController.firstPersonView()) return true;
		double[] p = TerminalRenderer.map(x, y, true);
		if (p != null) ui.scroll(p[0], p[1], delta);
		return true;
	}

	@Override public void m_7379_() {TerminalController.close();}
	/**
	 * Resets all pointer and UI state and notifies the controller whenever the screen is removed.
	 */
	@Override public void m_7861_() {ui.suspend(); ui.dispose(); pointerButton = -1; TerminalController.removed();}
}
