// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexFormat (SRG names): a vertex layout (as a token), and draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /**
     * Only three draw modes here; Minecraft's Mode also has line, debug-line and triangle-strip
     * modes.
     */
    public enum Mode {
        TRIANGLES,
        TRIANGLE_FAN,
        QUADS
    }
}
