// Part of the host start (Forge's part, and no more): boots the mods on the class path the way FML does and runs an
// integrated single-player game on the stand-ins: a server level with one player, the client with its level and local
// player, ticks and frames. Tests and runs start here; callers press keys, move the mouse, scroll and step ticks.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.MainTarget;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.KeyboardInput;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.PacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.lwjgl.glfw.GLFW;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Client and integrated server share one JVM with no network between them: each packet is handed
 * to the other side's listener through the executor calls that join sets up, and all of it is
 * built once per JVM by start.
 */
public final class Game {
    private static Game current;

    public final Minecraft minecraft;
    public final IntegratedServer server;
    /** The local player's server side; {@link #localPlayer()} is its client side. */
    public final ServerPlayer player;
    /** The constructed @Mod instances by mod id. */
    public final Map<String, Object> mods = new LinkedHashMap<>();
    /** What each creative tab received from the mods. */
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();
    private final ReloadableResourceManager resources;
    private final List<ServerPlayer> others = new ArrayList<>();

    /** Starts the game once per JVM (the mods keep static state, as in the real game); later calls return it. */
    public static synchronized Game start() {
        if (current == null) {
            try {
                current = new Game(Path.of(System.getProperty("pneuma.gameDir", Files.createTempDirectory("pneuma-game").toString())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    private Game(Path gameDir) throws IOException {
        FMLPaths.loadAbsolutePaths(gameDir);
        resources = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        minecraft = new Minecraft(resources);
        loadMods();
        buildClient();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Only these six registries get a RegisterEvent; Forge posts one for every registry, so
        // entries a mod registers into any other registry are never registered here.
        for (var registry : List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES,
                ForgeRegistries.BLOCK_ENTITY_TYPES, ForgeRegistries.PARTICLE_TYPES, ForgeRegistries.SOUND_EVENTS)) {
            modBus.post(new RegisterEvent(registry.getRegistryKey(), registry));
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent(minecraft.f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterParticleProvidersEvent(minecraft.f_91061_));
        modBus.post(new RegisterGuiOverlaysEvent(GuiOverlayManager.getOverlays()));
        modBus.post(new RegisterClientReloadListenersEvent(resources));
        resources.reload();
        // Tabs come from the public ResourceKey fields of CreativeModeTabs, so a tab a mod
        // registers itself gets no contents event, though Forge fires one for every registered
        // tab.
        for (Field field : CreativeModeTabs.class.getFields()) {
            if (field.getType() == ResourceKey.class) {
                @SuppressWarnings("unchecked") ResourceKey<CreativeModeTab> key = (ResourceKey<CreativeModeTab>) get(field);
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
                modBus.post(event);
                tabs.put(key, event.getEntries());
            }
        }

        server = new IntegratedServer(minecraft, "world");
        minecraft.f_91007_ = server;
        ServerLifecycleHooks.handleServerAboutToStart(server);
        loadData();
        ServerLevel level = server.m_129783_();
        // A flat 33 by 33 floor at y 63, with x and z from -16 to 16, replaces generated terrain.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
            }
        }
        player = join("Dev", true);
        ClientPacketListener connection = minecraft.m_91403_();
        ClientLevel clientLevel = minecraft.f_91073_;
        minecraft.f_91060_.m_109701_(clientLevel);
        minecraft.f_91061_.m_107342_(clientLevel);
        minecraft.f_91072_ = new MultiPlayerGameMode(minecraft, connection);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(minecraft.f_91074_));
        // the loading screen closes: the mouse is grabbed and turns the player
        minecraft.m_91152_(null);
    }

    // FML's part: the mods found by their @Mod classes are constructed (dependencies first), then every
    // @Mod.EventBusSubscriber class for this side is registered on its bus
    private void loadMods() throws IOException {
        Path root = classRoot();
        List<String[]> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path file : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals(Type.getDescriptor(Mod.class))) {
                        // Mod ids come from the @Mod annotations of the compiled classes, not from
                        // mods.toml; ASM keeps annotation values as name, value pairs, so index 1
                        // is the first element's value.
                        modClasses.add(new String[]{(String) annotation.values.get(1), node.name.replace('/', '.')});
                    } else if (annotation.desc.equals(Type.getDescriptor(Mod.EventBusSubscriber.class))) {
                        subscribers.add(load(node.name));
                    }
                }
            }
        }
        // FML orders mods by the dependencies declared in mods.toml; here every mod isDependency
        // marks simply comes first, and the stable sort keeps those in file walk order.
        modClasses.sort((a, b) -> Boolean.compare(isDependency(b[0]), isDependency(a[0])));
        List<ModContainer> loaded = new ArrayList<>(List.of(new ModContainer("minecraft", "1.20.1"), new ModContainer("forge", "47.2.0")));
        modClasses.forEach(mod -> loaded.add(new ModContainer(mod[0], "1.0.0")));
        ModList.get().setLoadedMods(loaded);
        for (String[] mod : modClasses) {
            try {
                mods.put(mod[0], load(mod[1]).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("constructing mod " + mod[0], e);
            }
        }
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber info = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (List.of(info.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) {
                info.bus().bus().get().register(type);
            }
        }
    }

    private static boolean isDependency(String modId) {
        return !modId.equals("tacz_project_pneuma");
    }

    // the client's renderers and GL targets, as Minecraft's constructor makes them
    private void buildClient() {
        Minecraft mc = minecraft;
        mc.f_91042_ = new MainTarget(mc.m_91268_().m_85441_(), mc.m_91268_().m_85442_());
        mc.f_167846_ = new EntityModelSet();
        mc.f_91038_ = new RenderBuffers();
        BlockRenderDispatcher blocks = new BlockRenderDispatcher();
        ItemRenderer[] items = new ItemRenderer[1];
        EntityRenderDispatcher[] entities = new EntityRenderDispatcher[1];
        mc.f_167847_ = new BlockEntityRenderDispatcher(mc.f_91062_, mc.f_167846_, () -> blocks, () -> items[0], () -> entities[0]);
        mc.f_90999_ = items[0] = new ItemRenderer(mc, mc.m_91097_(), new BlockEntityWithoutLevelRenderer(mc.f_167847_, mc.f_167846_));
        mc.f_91018_ = entities[0] = new EntityRenderDispatcher(mc, mc.m_91097_(), mc.f_90999_, blocks, mc.f_91062_, mc.f_91066_, mc.f_167846_);
        mc.f_91063_ = new GameRenderer(mc, new ItemInHandRenderer(mc, mc.f_91018_, mc.f_90999_), resources, mc.f_91038_);
        mc.f_91060_ = new LevelRenderer(mc, mc.f_91018_, mc.f_167847_, mc.f_91038_);
        mc.f_91061_ = new ParticleEngine(null, mc.m_91097_());
        resources.m_7217_(mc.m_91106_());
        resources.m_7217_(mc.f_91063_);
        resources.m_7217_(mc.f_91018_);
        resources.m_7217_(mc.f_167847_);
        resources.m_7217_(mc.f_91061_);
    }

    // the server's data packs: damage types and tags under data/<namespace>/ on the class path
    private void loadData() throws IOException {
        Registry<DamageType> damageTypes = server.m_206579_().m_175515_(Registries.f_268580_);
        Map<TagKey<DamageType>, List<Holder<DamageType>>> tags = new HashMap<>();
        Path data = classRoot().resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> walk = Files.walk(data)) {
            // registry entries first, then the tags that name them (as the game loads a data pack)
            for (Path file : walk.filter(p -> p.toString().endsWith(".json"))
                    .sorted(java.util.Comparator.comparing((Path p) -> data.relativize(p).toString().contains("tags/")).thenComparing(p -> p)).toList()) {
                Path rel = data.relativize(file);
                String namespace = rel.getName(0).toString();
                String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                path = path.substring(0, path.length() - 5);
                JsonObject json;
                try (Reader reader = Files.newBufferedReader(file)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                // Only damage types, with just their message id and exhaustion, and damage type
                // tags are loaded; every other data pack file is parsed and then skipped, unlike a
                // server's full data pack load.
                if (path.startsWith("damage_type/")) {
                    ResourceLocation id = new ResourceLocation(namespace, path.substring(12));
                    damageTypes.m_203505_(ResourceKey.m_135785_(Registries.f_268580_, id),
                            new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
                } else if (path.startsWith("tags/damage_type/")) {
                    List<Holder<DamageType>> members = tags.computeIfAbsent(
                            TagKey.m_203882_(Registries.f_268580_, new ResourceLocation(namespace, path.substring(17))), k -> new ArrayList<>());
                    // Each tag value is taken as one damage type id; vanilla tag files may also
                    // list #-prefixed tags, objects with id and required, or a replace flag, none
                    // of which this handles.
                    json.getAsJsonArray("values").forEach(v -> members.add(damageTypes.m_246971_(
                            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(v.getAsString())))));
                }
            }
        }
        damageTypes.m_205770_(tags);
    }

    /**
     * Logs a player in. The local player gets the client (its packets are handled on the client's main thread);
     * any other is a remote player whose packets are only kept ({@link net.minecraftforge.network.simple.SimpleChannel}
     * keeps the mod messages it is sent).
     */
    private ServerPlayer join(String name, boolean local) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        ServerLevel level = server.m_129783_();
        ServerPlayer joined = new ServerPlayer(server, level, profile);
        joined.m_6034_(0.5 + (others.size() + (local ? 0 : 1)) * 2, 64, 0.5);
        if (!local) {
            List<Packet<?>> received = new ArrayList<>();
            server.m_6846_().m_11261_(new Connection(received::add), joined);
            return joined;
        }
        ServerPlayer[] self = new ServerPlayer[1];
        ClientPacketListener listener = new ClientPacketListener(minecraft, profile,
                packet -> server.execute(() -> handle(packet, self[0].f_8906_)));
        minecraft.f_91073_ = new ClientLevel(listener, Level.f_46428_, server.m_206579_());
        LocalPlayer client = new LocalPlayer(minecraft, minecraft.f_91073_, listener);
        client.f_108618_ = new KeyboardInput(minecraft.f_91066_);
        client.m_20084_(profile.getId());
        client.m_6034_(joined.m_20185_(), joined.m_20186_(), joined.m_20189_());
        minecraft.f_91073_.m_104630_(joined.m_19879_(), client);
        minecraft.f_91074_ = client;
        self[0] = joined;
        server.m_6846_().m_11261_(new Connection(packet -> minecraft.m_6937_(() -> handle(packet, listener))), joined);
        return joined;
    }

    /** A second player on the server, without a client of its own (for tests between two players). */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer other = join(name, false);
        others.add(other);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(other));
        return other;
    }

    @SuppressWarnings("unchecked")
    private static <T extends PacketListener> void handle(Packet<T> packet, PacketListener listener) {
        packet.m_5797_((T) listener);
    }

    public LocalPlayer localPlayer() {
        return minecraft.f_91074_;
    }

    /** One game tick: the client tick and a frame, then the server tick (none once the player has left). */
    public void tick() {
        minecraft.m_91383_(true);
        if (minecraft.f_91073_ != null) server.m_5705_(() -> true);
    }

    /** The player leaves the world for the title screen: the client has no level, the integrated server stops. */
    public void leave() {
        minecraft.m_91399_();
        for (ServerPlayer joined : List.copyOf(server.m_6846_().m_11314_())) {
            server.m_6846_().m_11286_(joined);
        }
        ServerLifecycleHooks.handleServerStopped(server);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    /** One more frame without a tick (the main-thread tasks still run first, as in every pass of the game loop). */
    public void frame() {
        minecraft.m_18699_();
        minecraft.f_91067_.m_91530_();
        minecraft.f_91063_.m_109093_(minecraft.m_91296_(), System.nanoTime(), true);
    }

    /** A key goes down (GLFW key code), as the keyboard handler receives it. */
    public void press(int key) {
        minecraft.f_91068_.m_90893_(minecraft.m_91268_().m_85439_(), key, 0, GLFW.GLFW_PRESS, 0);
    }

    public void release(int key) {
        minecraft.f_91068_.m_90893_(minecraft.m_91268_().m_85439_(), key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /** A mouse button goes down or up (GLFW button). */
    public void mouse(int button, boolean down) {
        minecraft.f_91067_.m_91531_(minecraft.m_91268_().m_85439_(), button, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
    }

    /** The mouse moves by this many pixels. */
    public void moveMouse(double dx, double dy) {
        minecraft.f_91067_.m_91561_(minecraft.m_91268_().m_85439_(), minecraft.f_91067_.m_91589_() + dx, minecraft.f_91067_.m_91594_() + dy);
    }

    public void scroll(double delta) {
        minecraft.f_91067_.m_91526_(minecraft.m_91268_().m_85439_(), 0, delta);
    }

    private static Path classRoot() {
        URL url = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        try {
            return Path.of(url.toURI()).getParent().getParent();
        } catch (URISyntaxException | NullPointerException e) {
            throw new IllegalStateException("the mod's classes are not in a folder on the class path", e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
