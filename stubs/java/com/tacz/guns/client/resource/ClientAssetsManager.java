// Stand-in for TACZ 1.1.x com.tacz.guns.client.resource.ClientAssetsManager: the client side of the gun pack (gun
// displays, attachment displays, their bedrock models), filled from display JSON and geo model JSON.
package com.tacz.guns.client.resource;

import com.google.gson.JsonParser;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.resource.network.CommonNetworkCache;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class ClientAssetsManager {
    public static final ClientAssetsManager INSTANCE = new ClientAssetsManager();
    private final Map<ResourceLocation, GunDisplayInstance> gunDisplays = new TreeMap<>();
    private final Map<ResourceLocation, ClientAttachmentIndex> attachments = new TreeMap<>();

    public synchronized void putGunDisplay(ResourceLocation gunId, String displayJson, String geoJson) {
        GunDisplayInstance display = CommonNetworkCache.GSON.fromJson(displayJson, GunDisplayInstance.class);
        display.setGunModel(new BedrockGunModel(JsonParser.parseString(geoJson).getAsJsonObject()));
        gunDisplays.put(gunId, display);
    }

    public synchronized void putAttachment(ResourceLocation id, String displayJson, @Nullable String geoJson) {
        ClientAttachmentIndex index = CommonNetworkCache.GSON.fromJson(displayJson, ClientAttachmentIndex.class);
        if (geoJson != null) {
            index.setAttachmentModel(new BedrockAttachmentModel(JsonParser.parseString(geoJson).getAsJsonObject(), index.isScope()));
        }
        attachments.put(id, index);
    }

    public synchronized Optional<GunDisplayInstance> getGunDisplay(ResourceLocation gunId) {
        return gunId == null ? Optional.empty() : Optional.ofNullable(gunDisplays.get(gunId));
    }

    public synchronized Optional<ClientAttachmentIndex> getAttachmentIndex(ResourceLocation id) {
        return id == null ? Optional.empty() : Optional.ofNullable(attachments.get(id));
    }

    public synchronized Set<Map.Entry<ResourceLocation, ClientAttachmentIndex>> getAllAttachmentIndex() {
        return Set.copyOf(attachments.entrySet());
    }
}
