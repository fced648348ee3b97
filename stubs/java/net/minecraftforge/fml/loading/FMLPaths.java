// Stand-in for Forge 47 net.minecraftforge.fml.loading.FMLPaths: the config folder under the game root (default: working directory).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only the config folder is listed; Forge's enum also has game and mods folders.
     */
    CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        if (absolute == null) loadAbsolutePaths(Path.of(""));
        return absolute;
    }

    public static void loadAbsolutePaths(Path root) {
        for (FMLPaths path : values()) {
            path.absolute = root.resolve(path.relative).toAbsolutePath().normalize();
            try {
                Files.createDirectories(path.absolute);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
