// Stand-in for Minecraft 1.20.1 net.minecraft.server.packs.resources.MultiPackResourceManager (SRG names): resources of the
// class path, as the mod jar's pack: <assets|data>/<namespace>/<path>.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final ClassLoader loader;

    /**
     * Reads the class loader's roots, unlike Minecraft's manager, which is built from a list of
     * packs.
     */
    public MultiPackResourceManager(PackType type, ClassLoader loader) {
        this.type = type;
        this.loader = loader;
    }

    // namespaces: the folders under <assets|data>/ in each class path root, directory or jar
    @Override public Set<String> m_7187_() {
        Set<String> out = new TreeSet<>();
        String root = type.m_10305_() + "/";
        try {
            for (URL url : Collections.list(loader.getResources(root))) {
                if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String n = e.getName();
                            if (n.startsWith(root) && n.indexOf('/', root.length()) > root.length()) out.add(n.substring(root.length(), n.indexOf('/', root.length())));
                        }
                    }
                } else {
                    File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                    if (dirs != null) for (File d : dirs) out.add(d.getName());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        URL url = loader.getResource(type.m_10305_() + "/" + id.m_135827_() + "/" + id.m_135815_());
        // Gives the class loader's first match, where Minecraft's manager takes the last pack that
        // has the file.
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }
}
