// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
    public ItemStack() {}
    public ItemStack(Material type) {}
    public ItemStack clone() { return new ItemStack(); }
    public Material getType() { return null; }
}
