// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.VertexFormat (SRG names): a vertex layout by element names, and draw modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    final List<String> elements;

    VertexFormat(String... elements) {
        this.elements = List.of(elements);
    }

    public enum Mode {
        TRIANGLES,
        TRIANGLE_FAN,
        QUADS
    }
}
