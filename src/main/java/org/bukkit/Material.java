package org.bukkit;

public enum Material {
    MACE, SHIELD, AIR
}
