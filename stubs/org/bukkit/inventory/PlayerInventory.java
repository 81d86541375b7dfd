// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    void setItemInMainHand(ItemStack item);
    void setItemInOffHand(ItemStack item);
}
