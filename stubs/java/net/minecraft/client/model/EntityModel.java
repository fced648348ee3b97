// Stand-in for Minecraft 1.20.1 net.minecraft.client.model.EntityModel (SRG names): a model posed from an entity each frame.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> extends Model {
    public boolean f_102610_ = true;

    protected EntityModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    /**
     * Minecraft also copies attack time and riding state; here only this flag.
     */
    public void m_102624_(EntityModel<T> other) {
        other.f_102610_ = f_102610_;
    }

    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch);
}
