// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event.entity;

public class EntityDamageEvent {
    public double getFinalDamage() { return 0; }
    public double getDamage() { return 0; }
    public boolean isCancelled() { return false; }

}
