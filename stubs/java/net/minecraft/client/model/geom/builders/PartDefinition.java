// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.geom.builders.PartDefinition (SRG names): a tree of named parts with poses, baked into ModelParts.
package net.minecraft.client.model.geom.builders;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.core.Direction;

public class PartDefinition {
    private final PartPose partPose;
    private CubeListBuilder cubes = new CubeListBuilder();
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(PartPose partPose) {
        this.partPose = partPose;
    }

    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(pose);
        child.cubes = cubes;
        children.put(name, child);
        return child;
    }

    public ModelPart m_171583_(int textureWidth, int textureHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(textureWidth, textureHeight)));
        // Boxes get no texture offset, growth or mirroring here, while Minecraft bakes each with
        // those values from its cube definition.
        List<ModelPart.Cube> boxes = cubes.cubes.stream().map(c -> new ModelPart.Cube(0, 0, c[0], c[1], c[2],
                c[3], c[4], c[5], 0.0F, 0.0F, 0.0F, false, textureWidth, textureHeight, EnumSet.allOf(Direction.class))).toList();
        ModelPart part = new ModelPart(boxes, baked);
        part.m_171322_(partPose);
        return part;
    }
}
