package org.bukkit.entity;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    void setNoDamageTicks(int ticks);
    void damage(double amount, Entity source);
}
