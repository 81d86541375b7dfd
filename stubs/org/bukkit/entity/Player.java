// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.PlayerInventory;

public interface Player extends LivingEntity {
    UUID getUniqueId();
    PlayerInventory getInventory();
    float getFallDistance();
    String getName();
    boolean isBlocking();
    boolean isSneaking();
    boolean isOnline();
    double getAbsorptionAmount();
    void setAbsorptionAmount(double amount);
}
