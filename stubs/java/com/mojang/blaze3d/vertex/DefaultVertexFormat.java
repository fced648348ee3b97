// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.DefaultVertexFormat (SRG names): the standard vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * All four are built alike, unlike Minecraft's, which hold different elements.
     */
    public static final VertexFormat f_85812_ = new VertexFormat(); // position, color, uv0-2, normal
    public static final VertexFormat f_85815_ = new VertexFormat(); // position, color
    public static final VertexFormat f_85817_ = new VertexFormat(); // position, uv0
    public static final VertexFormat f_85819_ = new VertexFormat(); // position, uv0, color
}
