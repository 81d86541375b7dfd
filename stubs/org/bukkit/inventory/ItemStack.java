// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
    private Material type;

    public ItemStack() {}
    public ItemStack(Material type) { this.type = type; }
    public ItemStack clone() { return new ItemStack(type); }
    public Material getType() { return type; }
}
