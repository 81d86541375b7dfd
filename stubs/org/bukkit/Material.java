// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    MACE, SHIELD, AIR, STONE;

    public BlockData createBlockData() { return new BlockData(this); }
}
