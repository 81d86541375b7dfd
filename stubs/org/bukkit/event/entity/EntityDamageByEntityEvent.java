// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    public Entity getDamager() { return null; }
    public Entity getEntity() { return null; }
}
