// Stand-in for Forge 47 net.minecraftforge.fml.ModList: the mods the host declares loaded.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private volatile List<ModContainer> mods = List.of();

    public static ModList get() {
        return INSTANCE;
    }

    public void setLoadedMods(List<ModContainer> loaded) {
        mods = List.copyOf(loaded);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst();
    }
}
