/*
 * Checks the mod's assets through the running game's resource manager: for each registered item of
 * the namespace, its blockstate, models, parent models and textures must exist and its name must
 * be in the English language file. The supply scenes, the supply.glb triangle and the armor model
 * must load with their expected contents. json opens and parses a resource, and model walks a
 * model's parent chain, checking textures along the way. The language file is read once before the
 * tests.
 */
package com.minefen.scp5ktacz.world;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minefen.scp5ktacz.client.model.gltf.PneumaGlbModel;
import com.minefen.scp5ktacz.supply.SupplyKind;
import host.Game;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/** What the world content finds in the mod's assets. */
class WorldResourcesTest {
    static final String NS = "tacz_project_pneuma";
    static ResourceManager resources;
    static JsonObject lang;

    @BeforeAll
    static void start() throws IOException {
        resources = Game.start().minecraft.m_91098_();
        lang = json(NS + ":lang/en_us.json");
    }

    static JsonObject json(String id) throws IOException {
        // The reader is closed by try-with-resources; a missing or unreadable resource surfaces as
        // an IOException that fails the test.
        try (Reader reader = resources.m_215597_(new ResourceLocation(id))) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** One of our models, with its parents and textures. */
    static void model(String ref) throws IOException {
        // References outside NS, such as vanilla parents, are skipped, which also ends the parent
        // recursion.
        if (!ref.startsWith(NS)) return;
        // "tacz_project_pneuma:block/x" becomes "tacz_project_pneuma:models/block/x.json"; the
        // parent is checked first, then this model's textures.
        JsonObject model = json(ref.replace(":", ":models/") + ".json");
        if (model.has("parent")) model(model.get("parent").getAsString());
        if (model.has("textures")) {
            for (JsonElement texture : model.getAsJsonObject("textures").asMap().values()) {
                String name = texture.getAsString();
                // Each texture in NS maps the same way to a .png under textures/, so "block/x"
                // becomes "textures/block/x.png", and must be present.
                if (name.startsWith(NS)) assertTrue(resources.m_213713_(new ResourceLocation(name.replace(":", ":textures/") + ".png")).isPresent(), name);
            }
        }
    }

    @Test
    void everyBlockItemAndEntityHasItsStatesModelsTexturesAndName() throws IOException {
        for (Item item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            // Items outside NS are skipped, as is any whose path contains "tablet".
            if (!id.m_135827_().equals(NS) || id.m_135815_().contains("tablet")) continue;
            if (item instanceof BlockItem) {
                // For block items, each variant's model in the blockstate file is followed, as
                // well as the item model below.
                for (JsonElement variant : json(NS + ":blockstates/" + id.m_135815_() + ".json").getAsJsonObject("variants").asMap().values()) {
                    model(variant.getAsJsonObject().get("model").getAsString());
                }
            }
            model(NS + ":item/" + id.m_135815_());
            // The lang key is "block." or "item." followed by the namespace and path.
            assertTrue(lang.has((item instanceof BlockItem ? "block." : "item.") + NS + "." + id.m_135815_()), id.toString());
        }
        // The part block has no item, so its "" variant is checked here.
        model(json(NS + ":blockstates/scp5k_supply_part.json").getAsJsonObject("variants").getAsJsonObject("").get("model").getAsString());
        for (String key : List.of("entity.glowstick_projectile", "entity.signal_flare", "gui.interact", "supply.remaining", "supply.empty",
                "supply.not_needed", "supply.healthy", "supply.already_treated", "supply.open", "supply.close", "supply.take",
                "supply.action_remaining", "supply.hint", "supply.ammo_hint")) {
            // Each listed key has a single dot, so the replace inserts the namespace there:
            // "supply.take" becomes "supply.tacz_project_pneuma.take".
            assertTrue(lang.has(key.replace(".", "." + NS + ".")), key);
        }
    }

    @Test
    void everySupplySceneHasItsScaleAndMeshesThatLoad() throws IOException {
        for (SupplyKind kind : SupplyKind.values()) {
            JsonObject scene = json(NS + ":models/block/scp5k_supplies/" + kind.id + "/scene.json");
            assertTrue(scene.has("scale") && scene.has("origin") && scene.has("animations"), kind.id);
            for (JsonElement mesh : scene.getAsJsonArray("models")) {
                // Each mesh listed in a scene must load with at least one primitive.
                assertFalse(PneumaGlbModel.load(new ResourceLocation(mesh.getAsString())).primitives().isEmpty(), kind.id);
            }
        }
    }

    @Test
    void glbPrimitivesGetIndicesNormalsUvsAndADefaultMaterialWhenTheFileHasNone() throws IOException {
        PneumaGlbModel model = PneumaGlbModel.load(new ResourceLocation(NS, "models/block/scp5k_supplies/supply.glb"));
        PneumaGlbModel.Primitive triangle = model.primitives().get(0);
        assertArrayEquals(new int[] {0, 1, 2}, triangle.indices());
        // Three vertices: indices 0, 1, 2; nine normal floats, (0, 0, 1) per vertex; six UV
        // values, all zero; and a white material with no texture.
        assertArrayEquals(new float[] {0, 0, 1, 0, 0, 1, 0, 0, 1}, triangle.normals(), 1e-6f);
        assertArrayEquals(new float[6], triangle.uvs());
        assertArrayEquals(new float[] {1, 1, 1, 1}, model.material(triangle.material()).baseColor());
        assertNull(model.material(triangle.material()).minecraftTexture());
        // A JSON file is not a glTF binary, so loading it must throw IOException.
        assertThrows(IOException.class, () -> PneumaGlbModel.load(new ResourceLocation(NS, "lang/en_us.json")), "not a glTF binary");
    }

    @Test
    void theArmorModelHasEveryPieceOnKnownBonesAndItsTextures() throws IOException {
        JsonObject parts = json(NS + ":models/armor/scp5k_uniform.json").getAsJsonObject("parts");
        for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {
            // Each armor piece may name only the six listed bones, and both armor textures must
            // exist.
            assertTrue(Set.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg").containsAll(parts.getAsJsonObject(piece).keySet()), piece);
        }
        for (String texture : List.of("scp5k_hood", "scp5k_uniform")) {
            assertTrue(resources.m_213713_(new ResourceLocation(NS, "textures/armor/" + texture + ".png")).isPresent());
        }
    }
}
