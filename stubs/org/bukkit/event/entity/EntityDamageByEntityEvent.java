// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;
    private final Entity entity;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage, double finalDamage) {
        super(damage, finalDamage);
        this.damager = damager;
        this.entity = entity;
    }

    public Entity getDamager() { return damager; }
    public Entity getEntity() { return entity; }
}
