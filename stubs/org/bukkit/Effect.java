// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

public enum Effect {
    SMASH_ATTACK, STEP_SOUND, TILE_BREAK
}
