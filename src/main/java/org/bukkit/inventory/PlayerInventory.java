package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    void setItemInMainHand(ItemStack item);
    void setItemInOffHand(ItemStack item);
}
