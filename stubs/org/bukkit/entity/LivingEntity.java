// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    void setNoDamageTicks(int ticks);
    void damage(double amount, Entity source);
}
