/*
 * Works out one storage folder per world or server and caches it until disconnect clears it, so
 * the next call to root works it out again. atomic writes whole files so that readers see either
 * the old content or the new.
 */
package com.minefen.scp5ktacz.tablet.client.media;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.loading.FMLPaths;

/** Per world or server folder for the tablet's messages and photos, and atomic file writes. */
public final class TerminalMediaFiles {
    private static Path root;

    private TerminalMediaFiles() {}

    public static Path root() {
        if (root == null) {
            Minecraft mc = Minecraft.m_91087_();
            // The server's f_105363_ value is preferred, then the world name from m_129910_, and
            // "client" when neither exists.
            String id = "client";
            if (mc.m_91089_() != null && mc.m_91089_().f_105363_ != null) id = "server_" + mc.m_91089_().f_105363_;
            else if (mc.m_91092_() != null && mc.m_91092_().m_129910_() != null) id = "single_" + mc.m_91092_().m_129910_().m_5462_();
            // Every character other than letters, digits, dot, underscore and hyphen becomes an
            // underscore, so a world named "My World!" gives "single_My_World_" as one folder
            // name.
            id = id.replaceAll("[^A-Za-z0-9._-]", "_");
            // Caps the folder name at 80 characters; ids sharing the same first 80 characters end
            // up in one folder.
            if (id.length() > 80) id = id.substring(0, 80);
            root = FMLPaths.CONFIGDIR.get().resolve("tacz_project_pneuma").resolve("terminal").resolve(id);
        }
        return root;
    }

    /** Writes a temporary sibling, then moves it over the target. */
    public static void atomic(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        // The temporary file sits in the same directory, so the move never crosses file systems.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.write(tmp, data);
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicUnsupported) {
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                Files.deleteIfExists(tmp);
                throw ex;
            }
        }
    }

    public static void disconnect() { root = null; }
}
