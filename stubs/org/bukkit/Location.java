// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    public Location add(double x, double y, double z) { return this; }
    public Block getBlock() { return null; }
    public Location clone() { return this; }
}
