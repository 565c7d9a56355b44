// Stand-in for NeoForge's mod loading (FML): finds mods by their manifest, builds them and registers their subscribers.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

public class ModLoader {
    private static final String MANIFEST = "META-INF/neoforge.mods.toml";
    private static final List<ModContainer> MODS = new ArrayList<>();

    public static List<ModContainer> getMods() { return MODS; }

    // Each manifest on the class path: its mod ids, then its root's classes scanned for @Mod and @EventBusSubscriber
    public static void loadMods() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> manifests = loader.getResources(MANIFEST);
        while (manifests.hasMoreElements()) {
            URL url = manifests.nextElement();
            // Assumes a file: URL, while NeoForge loads mods from jars; a manifest inside a jar
            // has a jar: URI, which Path.of cannot open unless a zip file system is already open.
            Path root = Path.of(url.toURI()).getParent().getParent();
            Config toml;
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                toml = new TomlParser().parse(reader);
            }
            List<Class<?>> classes = scan(root, loader);
            List<Config> mods = toml.get("mods");
            for (Config mod : mods) load(mod.get("modId"), root, classes);
        }
    }

    private static List<Class<?>> scan(Path root, ClassLoader loader) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('\\', '/').replace('/', '.');
                try {
                    // Each class is loaded without being initialized so its annotations can be
                    // read, while NeoForge reads them from scan data and loads no classes.
                    classes.add(Class.forName(name.substring(0, name.length() - 6), false, loader));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // not loadable here: not a mod class
                }
            }
        }
        return classes;
    }

    private static void load(String modId, Path root, List<Class<?>> classes) throws Exception {
        IEventBus modBus = new EventBus();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.add(container);
        ModList.get().add(modId, root);
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                // Only a public (IEventBus, ModContainer) constructor works here, while NeoForge
                // also accepts other parameter sets, such as none or ones that include Dist.
                c.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
        }
        for (Class<?> c : classes) {
            EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals(modId) || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
        }
    }

    // Each registered config read from configDir/<modid>-<type>.toml, then ModConfigEvent.Loading (Reloading when read again)
    public static void loadConfigs(Path configDir) throws IOException {
        for (ModContainer mod : MODS) {
            for (ModConfig config : mod.getConfigs()) {
                boolean reload = config.getSpec().isLoaded();
                config.getSpec().load(configDir.resolve(config.getFileName()));
                mod.getEventBus().post(reload ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
            }
        }
    }

    // Posts an event on every mod's bus
    public static void postEvent(Event event) {
        for (ModContainer mod : MODS) mod.getEventBus().post(event);
    }
}
