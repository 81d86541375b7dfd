// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

public enum Material {
    MACE, SHIELD, AIR
}
