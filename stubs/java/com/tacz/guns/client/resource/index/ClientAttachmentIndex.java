// Stand-in for TACZ 1.1.x com.tacz.guns.client.resource.index.ClientAttachmentIndex: an attachment's display
// (gson fields of the display JSON: zoom steps, views, scope/sight kind, sounds) with its bedrock model.
package com.tacz.guns.client.resource.index;

import com.google.gson.annotations.SerializedName;
import com.tacz.guns.client.model.BedrockAttachmentModel;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class ClientAttachmentIndex {
    @SerializedName("zoom")
    private float[] zoom;
    @SerializedName("views")
    private int[] views;
    @SerializedName("views_fov")
    private float[] viewsFov;
    @SerializedName("scope")
    private boolean isScope = false;
    @SerializedName("sight")
    private boolean isSight = false;
    @SerializedName("sounds")
    private Map<String, ResourceLocation> sounds;
    private transient BedrockAttachmentModel attachmentModel;

    public void setAttachmentModel(BedrockAttachmentModel attachmentModel) {
        this.attachmentModel = attachmentModel;
    }

    public BedrockAttachmentModel getAttachmentModel() {
        return attachmentModel;
    }

    public float[] getZoom() {
        return zoom;
    }

    public int[] getViews() {
        return views;
    }

    public float[] getViewsFov() {
        return viewsFov;
    }

    public boolean isScope() {
        return isScope;
    }

    public boolean isSight() {
        return isSight;
    }

    @Nullable
    public ResourceLocation getSounds(String name) {
        return sounds == null ? null : sounds.get(name);
    }
}
