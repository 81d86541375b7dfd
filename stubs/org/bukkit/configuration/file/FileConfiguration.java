// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    private Map<String, Object> values = Map.of();

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<String, Object> loaded = new Yaml().load(reader);
            values = loaded == null ? Map.of() : loaded;
        }
    }

    /**
     * Reads only top-level keys, while Bukkit resolves dotted paths through nested sections.
     */
    public double getDouble(String path, double def) { return values.get(path) instanceof Number number ? number.doubleValue() : def; }
    public boolean getBoolean(String path, boolean def) { return values.get(path) instanceof Boolean value ? value : def; }
}
