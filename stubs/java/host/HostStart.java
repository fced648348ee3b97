// The host start: what Forge's launcher does for this mod, and no more. It boots the mods with their mixins applied
// (at build time, see Weaver), starts an integrated single-player game and runs it for the given number of ticks
// (default 200, one frame per tick), printing what it did.
package host;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import java.nio.file.Path;
import java.util.List;

public final class HostStart {
    private HostStart() {}

    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        System.setProperty("pneuma.gameDir", Path.of("run").toAbsolutePath().toString());
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 200;
        Game game = Game.start();
        System.out.println("[host] mods: " + game.mods.keySet());
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            ForgeConfigSpec spec = config.getSpec();
            System.out.println("[host] config " + config.getType() + " " + config.getFileName() + ": " + spec.getValues().size() + " values");
        }
        for (var registry : List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257033_, BuiltInRegistries.f_256780_,
                BuiltInRegistries.f_257049_, BuiltInRegistries.f_257034_, BuiltInRegistries.f_256894_)) {
            long own = 0;
            for (Object entry : registry) {
                own += "tacz_project_pneuma".equals(((net.minecraft.core.Registry<Object>) (Object) registry).m_7981_(entry).m_135827_()) ? 1 : 0;
            }
            System.out.println("[host] registry " + registry.m_123023_().m_135782_() + ": " + own + " entries of the mod");
        }
        game.tabs.forEach((tab, items) -> System.out.println("[host] creative tab " + tab.m_135782_() + ": " + items.size() + " items"));
        var player = game.localPlayer();
        System.out.println("[host] player " + player.m_36316_().getName() + " at " + player.m_20182_());
        game.tick(ticks);
        System.out.println("[host] " + ticks + " ticks run; player at " + player.m_20182_() + ", on ground " + player.m_20096_());
        System.exit(0);
    }
}
