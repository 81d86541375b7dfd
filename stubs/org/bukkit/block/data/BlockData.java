// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.block.data;

import org.bukkit.Material;

public record BlockData(Material material) {}
