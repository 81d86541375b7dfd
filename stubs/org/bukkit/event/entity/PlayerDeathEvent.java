// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent {
    private final Player entity;
    private final List<ItemStack> drops;

    public PlayerDeathEvent(Player entity, List<ItemStack> drops) {
        this.entity = entity;
        this.drops = drops;
    }

    public Player getEntity() { return entity; }
    public List<ItemStack> getDrops() { return drops; }
}
