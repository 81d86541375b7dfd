// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.scheduler;

public interface BukkitTask {
    // Represents a scheduled task
}
