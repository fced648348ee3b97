// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.ModelPart (SRG names): a posed model part with children and boxes, written to a VertexConsumer.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import net.minecraft.core.Direction;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F;
        f_233554_ = 1.0F;
        f_233555_ = 1.0F;
    }

    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void m_104301_(PoseStack pose, VertexConsumer consumer, int light, int overlay) {
        m_104306_(pose, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay,
            float red, float green, float blue, float alpha) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        pose.m_85836_();
        m_104299_(pose);
        for (Cube cube : cubes) cube.compile(pose.m_85850_(), consumer, light, overlay, red, green, blue, alpha);
        for (ModelPart child : children.values()) child.m_104306_(pose, consumer, light, overlay, red, green, blue, alpha);
        pose.m_85849_();
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    /** A box of the part, in pixels from its pivot; its six faces are written with unit texture corners. */
    public static class Cube {
        private static final int[][] FACES = {{0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5}};
        private static final float[][] NORMALS = {{-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}};
        private final float[] min;
        private final float[] max;

        /**
         * The texture offset, mirror flag, texture size and face set are ignored and all six faces
         * are built, while Minecraft maps each face to its own region of the texture and builds
         * only the faces in the set.
         */
        public Cube(int texCoordU, int texCoordV, float originX, float originY, float originZ, float dimensionX,
                float dimensionY, float dimensionZ, float growX, float growY, float growZ, boolean mirror,
                float texScaleU, float texScaleV, Set<Direction> visibleFaces) {
            min = new float[]{originX - growX, originY - growY, originZ - growZ};
            max = new float[]{originX + dimensionX + growX, originY + dimensionY + growY, originZ + dimensionZ + growZ};
        }

        void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float red, float green,
                float blue, float alpha) {
            for (int f = 0; f < 6; f++) {
                Vector3f n = pose.m_252943_().transform(new Vector3f(NORMALS[f]));
                for (int i = 0; i < 4; i++) {
                    int c = FACES[f][i];
                    Vector3f p = pose.m_252922_().transformPosition(new Vector3f((c & 1) != 0 ? max[0] : min[0],
                            (c & 2) != 0 ? max[1] : min[1], (c & 4) != 0 ? max[2] : min[2]).div(16.0F));
                    consumer.m_5954_(p.x, p.y, p.z, red, green, blue, alpha, i == 1 || i == 2 ? 1 : 0, i >= 2 ? 1 : 0,
                            overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
