// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event.entity;

public class EntityDamageEvent {
    private final double damage;
    private final double finalDamage;
    private boolean cancelled;

    public EntityDamageEvent(double damage, double finalDamage) {
        this.damage = damage;
        this.finalDamage = finalDamage;
    }

    /**
     * Fixed at construction, whereas Bukkit derives it from damage modifiers.
     */
    public double getFinalDamage() { return finalDamage; }
    public double getDamage() { return damage; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
