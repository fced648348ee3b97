// Stand-in for TACZ 1.1.x com.tacz.guns.client.model.bedrock.BedrockCube: a box of a bone, in pixels from its pivot.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public class BedrockCube {
    public final float minX, minY, minZ, maxX, maxY, maxZ;

    public BedrockCube(float x, float y, float z, float dx, float dy, float dz) {
        minX = x;
        minY = y;
        minZ = z;
        maxX = x + dx;
        maxY = y + dy;
        maxZ = z + dz;
    }

    // Six faces, each as four corners (bit 0: x, 1: y, 2: z picks max) and its normal axis.
    private static final int[][] FACES = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
    private static final float[][] NORMALS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};

    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        for (int f = 0; f < 6; f++) {
            Vector3f n = pose.m_252943_().transform(new Vector3f(NORMALS[f]));
            for (int i = 0; i < 4; i++) {
                int c = FACES[f][i];
                Vector3f p = pose.m_252922_().transformPosition(new Vector3f(
                        ((c & 1) != 0 ? maxX : minX) / 16f, ((c & 2) != 0 ? maxY : minY) / 16f, ((c & 4) != 0 ? maxZ : minZ) / 16f));
                consumer.m_5954_(p.x, p.y, p.z, 1, 1, 1, 1, i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0, overlay, light, n.x, n.y, n.z);
            }
        }
    }
}
