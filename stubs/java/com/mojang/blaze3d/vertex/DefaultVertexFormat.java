// Stand-in for Minecraft 1.20.1 com.mojang.blaze3d.vertex.DefaultVertexFormat (SRG names): the standard vertex layouts.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85812_ = new VertexFormat("Position", "Color", "UV0", "UV1", "UV2", "Normal");
    public static final VertexFormat f_85815_ = new VertexFormat("Position", "Color");
    public static final VertexFormat f_85817_ = new VertexFormat("Position", "UV0");
    public static final VertexFormat f_85819_ = new VertexFormat("Position", "UV0", "Color");
}
