// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

public interface World {
    void playEffect(Location loc, Effect effect, int data);
    void playEffect(Location loc, Effect effect, Object data);
}
