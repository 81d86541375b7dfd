// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.event;

public interface Listener {
    // Marks a class whose @EventHandler methods receive events
}
