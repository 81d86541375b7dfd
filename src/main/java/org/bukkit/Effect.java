package org.bukkit;

public enum Effect {
    SMASH_ATTACK, STEP_SOUND, TILE_BREAK
}
