// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.platform.NativeImage (SRG names): RGBA pixels (ABGR ints), PNG read through stb_image, GL upload and download.
package com.mojang.blaze3d.platform;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored. Pixels live in a Java array, which starts zeroed either way, rather
     * than in native memory as in Minecraft.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        byte[] bytes = stream.readAllBytes();
        ByteBuffer encoded = MemoryUtil.memAlloc(Math.max(1, bytes.length));
        try (MemoryStack stack = MemoryStack.stackPush()) {
            encoded.put(bytes).flip();
            IntBuffer w = stack.mallocInt(1), h = stack.mallocInt(1), channels = stack.mallocInt(1);
            ByteBuffer decoded = STBImage.stbi_load_from_memory(encoded, w, h, channels, 4);
            if (decoded == null) throw new IOException("Could not load image: " + STBImage.stbi_failure_reason());
            try {
                NativeImage image = new NativeImage(w.get(0), h.get(0), false);
                decoded.order(ByteOrder.nativeOrder()).asIntBuffer().get(image.pixels);
                return image;
            } finally {
                STBImage.stbi_image_free(decoded);
            }
        } finally {
            MemoryUtil.memFree(encoded);
        }
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException(String.format("(%s, %s) outside of image bounds (%s, %s)", x, y, width, height));
        }
        return x + y * width;
    }

    public int m_84985_(int x, int y) {
        return pixels[index(x, y)];
    }

    public void m_84988_(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** Reads level {@code level} of the bound 2D texture into this image. */
    public void m_85045_(int level, boolean opaque) {
        index(0, 0);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, level, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
        if (opaque) {
            for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
        }
    }

    /** Uploads this image into the bound 2D texture's storage at the given level and offset. */
    public void m_85040_(int level, int xOffset, int yOffset, boolean mipmap) {
        index(0, 0);
        GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);
        GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, level, xOffset, yOffset, width, height,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
    }

    public void m_85122_() {
        index(0, 0);
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int other = height - 1 - y;
            System.arraycopy(pixels, y * width, row, 0, width);
            System.arraycopy(pixels, other * width, pixels, y * width, width);
            System.arraycopy(row, 0, pixels, other * width, width);
        }
    }

    @Override
    public void close() {
        pixels = null;
    }
}
