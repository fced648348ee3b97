// Stand-in for TACZ 1.1.x com.tacz.guns.resource.network.CommonNetworkCache: the loaded gun pack (guns, attachments,
// ammo) that TimelessAPI serves; filled from pack JSON (index entry plus data file) by the host or a test.
package com.tacz.guns.resource.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.resource.index.CommonAmmoIndex;
import com.tacz.guns.resource.index.CommonAttachmentIndex;
import com.tacz.guns.resource.index.CommonGunIndex;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.resource.pojo.GunIndexPOJO;
import com.tacz.guns.resource.pojo.data.attachment.AttachmentData;
import com.tacz.guns.resource.pojo.data.gun.GunData;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class CommonNetworkCache {
    public static final CommonNetworkCache INSTANCE = new CommonNetworkCache();
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ResourceLocation.class, (JsonDeserializer<ResourceLocation>) (json, type, ctx) -> new ResourceLocation(json.getAsString()))
            .create();
    private final Map<ResourceLocation, CommonGunIndex> guns = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, CommonAttachmentIndex> attachments = new ConcurrentHashMap<>();
    private final Map<ResourceLocation, CommonAmmoIndex> ammo = new ConcurrentHashMap<>();

    public void putGun(ResourceLocation id, String indexJson, String dataJson) {
        guns.put(id, new CommonGunIndex(GSON.fromJson(indexJson, GunIndexPOJO.class), GSON.fromJson(dataJson, GunData.class)));
    }

    public void putAttachment(ResourceLocation id, String indexJson, String dataJson) {
        JsonObject index = JsonParser.parseString(indexJson).getAsJsonObject();
        AttachmentType type = GSON.fromJson(index.get("type"), AttachmentType.class);
        JsonObject json = JsonParser.parseString(dataJson).getAsJsonObject();
        AttachmentData data = GSON.fromJson(json, AttachmentData.class);
        // Only the ads and silence modifiers are read from the data JSON, so other modifier keys a
        // TACZ pack gives, such as damage or recoil ones, are dropped here.
        AttachmentPropertyManager.readModifiers(data, json);
        attachments.put(id, new CommonAttachmentIndex(type, data));
    }

    public void putAmmo(ResourceLocation id, String indexJson) {
        JsonObject index = JsonParser.parseString(indexJson).getAsJsonObject();
        ammo.put(id, new CommonAmmoIndex(index.has("stack_size") ? index.get("stack_size").getAsInt() : 1));
    }

    public Optional<CommonGunIndex> getGunIndex(ResourceLocation id) {
        return id == null ? Optional.empty() : Optional.ofNullable(guns.get(id));
    }

    @Nullable
    public CommonAttachmentIndex getAttachmentIndex(ResourceLocation id) {
        return id == null ? null : attachments.get(id);
    }

    public Optional<CommonAmmoIndex> getAmmoIndex(ResourceLocation id) {
        return id == null ? Optional.empty() : Optional.ofNullable(ammo.get(id));
    }
}
