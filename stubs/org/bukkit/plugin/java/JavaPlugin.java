// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config = new FileConfiguration();

    // Called by the server that loads the plug-in, before onEnable().
    public final void initialize(File dataFolder, Logger logger) {
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {}

    // Copies the plug-in's own config.yml into its data folder unless one is there.
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        config = new FileConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Empty until reloadConfig(); Bukkit loads the file on the first getConfig() call.
     */
    public FileConfiguration getConfig() { return config; }
    public Logger getLogger() { return logger; }
}
