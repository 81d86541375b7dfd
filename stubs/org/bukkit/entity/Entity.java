// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();
    World getWorld();
}
