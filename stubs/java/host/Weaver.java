// Part of the host start (Forge's part): applies the mod's mixins with the real Mixin library.
// It copies the compiler's output to a separate folder, passing every class through Mixin's
// transformer, and fails when a mixin of the configs was not applied to its target.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public final class Weaver {
    private Weaver() {}

    /** args: compiled classes folder, output folder, mixin config names... */
    public static void main(String[] args) throws Exception {
        Path in = Path.of(args[0]);
        Path out = Path.of(args[1]);
        List<String> configs = List.of(args).subList(2, args.length);

        // every injector must find its target in the stand-ins, also those written with require = 0
        System.setProperty("mixin.debug.countInjections", "true");
        MixinBootstrap.init();
        MixinExtrasBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        // Under Forge, Mixin's launch code moves the environment to INIT and DEFAULT as the game
        // starts; here the private gotoPhase is reached by reflection so that both phases are
        // entered before any class is transformed.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        List<String> mixinPackages = new ArrayList<>();
        List<String[]> mixins = new ArrayList<>();
        for (String config : configs) {
            JsonObject json = readJson(config);
            String pkg = json.get("package").getAsString();
            mixinPackages.add(pkg.replace('.', '/') + "/");
            for (String section : List.of("mixins", "client", "server")) {
                if (json.has(section)) {
                    for (JsonElement e : json.getAsJsonArray(section)) {
                        mixins.add(new String[]{pkg + "." + e.getAsString(), config});
                    }
                }
            }
        }

        if (Files.exists(out)) {
            try (Stream<Path> walk = Files.walk(out)) {
                for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
        int woven = 0;
        try (Stream<Path> walk = Files.walk(in)) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                String rel = in.relativize(file).toString().replace('\\', '/');
                byte[] bytes = Files.readAllBytes(file);
                // Under Forge each class is transformed as it is loaded; here every compiled class
                // outside the mixin packages goes through the transformer once, ahead of time, and
                // a returned array other than the input counts as woven.
                if (rel.endsWith(".class") && mixinPackages.stream().noneMatch(rel::startsWith)) {
                    String name = rel.substring(0, rel.length() - 6).replace('/', '.');
                    byte[] result = MixinHostService.transformer.transformClassBytes(name, name, bytes);
                    if (result != bytes) {
                        woven++;
                    }
                    bytes = result;
                }
                Path target = out.resolve(rel);
                Files.createDirectories(target.getParent());
                Files.write(target, bytes);
            }
        }

        List<String> missing = new ArrayList<>();
        for (String[] mixin : mixins) {
            for (String target : targets(mixin[0])) {
                if (!applied(out.resolve(target + ".class"), mixin[0])) {
                    missing.add(mixin[0] + " -> " + target + " (" + mixin[1] + ")");
                }
            }
        }
        System.out.println("[weaver] " + mixins.size() + " mixins, " + woven + " classes woven into " + out);
        if (!missing.isEmpty()) {
            missing.forEach(m -> System.err.println("[weaver] not applied: " + m));
            System.exit(1);
        }
    }

    /** Whether the woven class carries a member merged from the mixin, or the interfaces it adds. */
    private static boolean applied(Path woven, String mixinClass) throws IOException {
        if (!Files.exists(woven)) {
            return false;
        }
        ClassNode target = new ClassNode();
        new ClassReader(Files.readAllBytes(woven)).accept(target, ClassReader.SKIP_CODE);
        ClassNode mixin = new ClassNode();
        try (InputStream stream = Weaver.class.getClassLoader().getResourceAsStream(mixinClass.replace('.', '/') + ".class")) {
            new ClassReader(stream).accept(mixin, ClassReader.SKIP_CODE);
        }
        List<String> added = (mixin.access & org.objectweb.asm.Opcodes.ACC_INTERFACE) != 0 ? List.of(mixin.name) : mixin.interfaces;
        if (!added.isEmpty() && target.interfaces.containsAll(added)) {
            return true;
        }
        List<List<AnnotationNode>> annotations = new ArrayList<>();
        target.methods.forEach(m -> annotations.add(m.visibleAnnotations));
        target.fields.forEach(f -> annotations.add(f.visibleAnnotations));
        for (List<AnnotationNode> list : annotations) {
            for (AnnotationNode annotation : list == null ? List.<AnnotationNode>of() : list) {
                if (annotation.desc.endsWith("/MixinMerged;") && annotation.values != null
                        && annotation.values.contains(mixinClass)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream stream = Weaver.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("missing mixin config " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Target class names (internal form) of a mixin class, from its @Mixin annotation. */
    private static List<String> targets(String mixinClass) throws IOException {
        List<String> result = new ArrayList<>();
        try (InputStream stream = Weaver.class.getClassLoader().getResourceAsStream(mixinClass.replace('.', '/') + ".class")) {
            if (stream == null) {
                throw new IOException("missing mixin class " + mixinClass);
            }
            ClassNode node = new ClassNode();
            new ClassReader(stream).accept(node, ClassReader.SKIP_CODE);
            List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
            for (AnnotationNode annotation : annotations) {
                if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") || annotation.values == null) {
                    continue;
                }
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    String key = (String) annotation.values.get(i);
                    if (!key.equals("value") && !key.equals("targets")) {
                        continue;
                    }
                    for (Object value : (List<?>) annotation.values.get(i + 1)) {
                        if (key.equals("value")) {
                            result.add(((Type) value).getInternalName());
                        } else if (key.equals("targets")) {
                            result.add(((String) value).replace('.', '/'));
                        }
                    }
                }
            }
        }
        return result;
    }
}
