// Stand-in (the game host is not available here).
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraftforge.fml.common.Mod;

/**
 * Finds the mods on the class path as Forge does: each META-INF/mods.toml names a modId, and the
 * class annotated @Mod with that id, in the same jar or folder, is the one constructed.
 */
public final class ModLoader {
    private ModLoader() {}

    /** Constructs every mod found and returns all their classes. */
    public static List<Class<?>> constructMods() {
        List<Class<?>> all = new ArrayList<>();
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                Config toml;
                try (InputStream in = url.openStream()) {
                    toml = new TomlParser().parse(in);
                }
                List<Class<?>> classes = classesBeside(url);
                all.addAll(classes);
                for (Config mod : toml.<List<Config>>get("mods")) {
                    String modId = mod.get("modId");
                    Class<?> main = classes.stream()
                            .filter(c -> c.getAnnotation(Mod.class) != null && c.getAnnotation(Mod.class).value().equals(modId))
                            .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
                    // The id set here is never cleared, so registrations made after construction
                    // fall under the last mod built; Forge instead gives "minecraft" as the
                    // namespace once no mod container is active.
                    ModLoadingContext.get().setActiveMod(modId);
                    main.getDeclaredConstructor().newInstance();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod construction failed", e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return all;
    }

    /** The classes of the jar or folder that holds this META-INF/mods.toml. */
    private static List<Class<?>> classesBeside(URL toml) throws IOException {
        List<String> names = new ArrayList<>();
        String s = toml.toString();
        if (s.startsWith("jar:file:")) {
            String jar = s.substring("jar:file:".length(), s.indexOf("!/"));
            try (JarFile jf = new JarFile(new File(java.net.URLDecoder.decode(jar, java.nio.charset.StandardCharsets.UTF_8)))) {
                jf.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(root.relativize(p).toString()));
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            try {
                classes.add(Class.forName(n.replace(File.separatorChar, '/').replace('/', '.').replaceAll("\\.class$", ""),
                        false, ModLoader.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IOException("Cannot load " + n, e);
            }
        }
        return classes;
    }
}
