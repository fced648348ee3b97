// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.Window (SRG names): a hidden GLFW window with a current GL context, its pixel sizes and GUI scale.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class Window {
    private final long f_85349_;
    private int f_85353_;
    private int f_85354_;
    private int f_85355_;
    private int f_85356_;
    private int f_85357_;
    private int f_85358_;

    /**
     * Unlike Minecraft's Window, this one starts GLFW itself, takes its size as arguments instead
     * of display settings, and keeps the window hidden.
     */
    public Window(int width, int height, String title) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        f_85349_ = GLFW.glfwCreateWindow(width, height, title, 0L, 0L);
        if (f_85349_ == 0L) throw new IllegalStateException("GLFW could not create a window");
        GLFW.glfwMakeContextCurrent(f_85349_);
        GL.createCapabilities();
        f_85353_ = width;
        f_85354_ = height;
        int[] w = new int[1], h = new int[1];
        GLFW.glfwGetFramebufferSize(f_85349_, w, h);
        f_85355_ = w[0] > 0 ? w[0] : width;
        f_85356_ = h[0] > 0 ? h[0] : height;
        m_85378_(m_85385_(0, false));
    }

    public long m_85439_() {
        return f_85349_;
    }

    public int m_85441_() {
        return f_85355_;
    }

    public int m_85442_() {
        return f_85356_;
    }

    public int m_85443_() {
        return f_85353_;
    }

    public int m_85444_() {
        return f_85354_;
    }

    public int m_85445_() {
        return f_85357_;
    }

    public int m_85446_() {
        return f_85358_;
    }

    // largest scale that keeps the GUI at least 320x240 (0 = automatic)
    public int m_85385_(int guiScale, boolean forceUnicode) {
        int i = 1;
        while (i != guiScale && i < f_85355_ && i < f_85356_ && f_85355_ / (i + 1) >= 320 && f_85356_ / (i + 1) >= 240) i++;
        if (forceUnicode && i % 2 != 0) i++;
        return i;
    }

    /**
     * The scale itself is not kept here, unlike Minecraft, which stores it for its GUI-scale
     * getter.
     */
    public void m_85378_(double scale) {
        f_85357_ = (int) Math.ceil(f_85355_ / scale);
        f_85358_ = (int) Math.ceil(f_85356_ / scale);
    }
}
