// Stand-in of Forge's config tracker (the game host is not available here): reads, corrects and watches the config files.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    /** Quiet time after the last change event before a file is read again, so a write in progress is not read half done. */
    private static final long SETTLE_MS = 100;

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {}

    public void track(ModConfig config) {
        configs.add(config);
    }

    /** Reads every tracked config, posts ModConfigEvent.Loading for each, then watches the folder for edits. */
    public void loadConfigs(Path configDir, IEventBus modBus) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModConfig config : configs) {
            config.getSpec().setConfig(read(configDir.resolve(config.getFileName()), config));
            modBus.post(new ModConfigEvent.Loading());
        }
        Thread watcher = new Thread(() -> watch(configDir, modBus), "Config file watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    /** Reads the file (created empty if missing), corrects it and writes it back if anything was corrected. */
    private static CommentedFileConfig read(Path file, ModConfig config) {
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build();
        data.load();
        int corrected = config.getSpec().correct(data);
        if (corrected > 0) {
            LOGGER.info("Corrected {} entries of {}", corrected, file);
            data.save();
        }
        return data;
    }

    private void watch(Path dir, IEventBus modBus) {
        try (WatchService service = dir.getFileSystem().newWatchService()) {
            dir.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
            while (true) {
                Set<String> changed = new HashSet<>();
                WatchKey key = service.take();
                do {
                    for (WatchEvent<?> event : key.pollEvents()) changed.add(String.valueOf(event.context()));
                    key.reset();
                } while ((key = service.poll(SETTLE_MS, TimeUnit.MILLISECONDS)) != null);
                for (ModConfig config : configs) {
                    if (changed.contains(config.getFileName())) reload(dir.resolve(config.getFileName()), config, modBus);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Config file watcher stopped", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Posts Reloading only if a value changed, so our own saves (and corrections written back) do not loop. */
    private static void reload(Path file, ModConfig config, IEventBus modBus) {
        synchronized (config.getSpec()) {
            try {
                CommentedFileConfig data = read(file, config);
                if (config.getSpec().hasSameValues(data)) return;
                config.getSpec().setConfig(data);
            } catch (ParsingException e) {
                LOGGER.warn("Could not read {}, keeping the current values: {}", file, e.getMessage());
                return;
            }
        }
        LOGGER.info("Reloaded {}", file);
        modBus.post(new ModConfigEvent.Reloading());
    }
}
