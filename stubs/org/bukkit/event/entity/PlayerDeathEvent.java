// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent {
    public Player getEntity() { return null; }
    public List<ItemStack> getDrops() { return null; }
}
