// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.standin.StandInServer;

public class Bukkit {
    private static StandInServer server;

    /**
     * Replaces any earlier server; real Bukkit throws once one is set.
     */
    public static void setServer(StandInServer newServer) { server = newServer; }
    public static PluginManager getPluginManager() { return server; }
    public static BukkitScheduler getScheduler() { return server; }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
}
