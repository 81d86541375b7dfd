// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.configuration.file;

public class FileConfiguration {
    public double getDouble(String path, double def) { return def; }
    public boolean getBoolean(String path, boolean def) { return def; }
}
