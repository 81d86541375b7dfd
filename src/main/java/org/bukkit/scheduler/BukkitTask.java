package org.bukkit.scheduler;

public interface BukkitTask {
    // Represents a scheduled task
}
