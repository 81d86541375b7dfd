// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    public void onEnable() {}
    public void saveDefaultConfig() {}
    public void reloadConfig() {}
    public FileConfiguration getConfig() { return new FileConfiguration(); }
    public Logger getLogger() { return Logger.getLogger(getClass().getName()); }
}
