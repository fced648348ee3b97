// Stand-in for Forge 47 net.minecraftforge.fml.ModLoader: posts lifecycle events to the mod event bus.
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class ModLoader {
    private static final ModLoader INSTANCE = new ModLoader();

    public static ModLoader get() {
        return INSTANCE;
    }

    public void postEvent(Event event) {
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
    }
}
