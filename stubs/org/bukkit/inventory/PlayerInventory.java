// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    void setItemInMainHand(ItemStack item);
    void setItemInOffHand(ItemStack item);
    int getHeldItemSlot();
    void setHeldItemSlot(int slot);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
