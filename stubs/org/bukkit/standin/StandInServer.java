// Stand-in for a Paper server, not the real one: loads the plug-in from plugin.yml, delivers its events in
// priority order, runs its tasks on ticks, keeps the players and one flat world, and makes hits through one damage path.
package org.bukkit.standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements PluginManager, BukkitScheduler {
    private record Handler(Listener listener, Method method, EventPriority priority) {}
    private record Task(Runnable runnable, long dueTick) implements BukkitTask {}

    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<UUID, StandInPlayer> players = new HashMap<>();
    private final StandInWorld world = new StandInWorld();
    private long currentTick;

    public StandInServer() {
        Bukkit.setServer(this);
    }

    // Loads the plug-in named by plugin.yml on the classpath, with its data folder in serverFolder/plugins, and enables it.
    public JavaPlugin loadPlugin(File serverFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(new File(serverFolder, "plugins/" + name), Logger.getLogger(name));
        plugin.onEnable();
        return plugin;
    }

    public StandInWorld getWorld() { return world; }

    public StandInPlayer join(String name, Location location) {
        StandInPlayer player = new StandInPlayer(this, name, location);
        players.put(player.getUniqueId(), player);
        return player;
    }

    // As on Paper, the player is still online while its PlayerQuitEvent is handled; its inventory is saved after that.
    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    public Player getPlayer(UUID uuid) { return players.get(uuid); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            // ignoreCancelled is ignored: handlers get cancelled events too, unlike Bukkit.
            handlers.add(new Handler(listener, method, annotation.priority()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                // A handler's exception stops the event here; Bukkit logs it and calls the rest.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + handler.method(), e);
            }
        }
    }

    // The one damage path: a hit on a blocking victim deals no final damage, as on Paper; absorption takes its share first.
    void damage(Entity source, StandInPlayer victim, double amount) {
        // A shield here blocks hits from any side; on Paper only hits from in front.
        double absorbed = victim.isBlocking() ? 0.0D : Math.min(amount, victim.getAbsorptionAmount());
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, victim, amount, victim.isBlocking() ? 0.0D : amount - absorbed);
        callEvent(event);
        if (event.isCancelled()) return;
        victim.setAbsorptionAmount(victim.getAbsorptionAmount() - absorbed);
        victim.setHealth(Math.max(0.0D, victim.getHealth() - event.getFinalDamage()));
        if (victim.getHealth() > 0.0D) return;

        PlayerInventory hands = victim.getInventory();
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : List.of(hands.getItemInMainHand(), hands.getItemInOffHand())) {
            if (item.getType() != Material.AIR) drops.add(item);
        }
        hands.setItemInMainHand(new ItemStack(Material.AIR));
        hands.setItemInOffHand(new ItemStack(Material.AIR));
        callEvent(new PlayerDeathEvent(victim, drops));
        victim.deathDrops = drops;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1L); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        Task task = new Task(runnable, currentTick + Math.max(1L, delay));
        tasks.add(task);
        return task;
    }

    // One server tick: runs the tasks that are due; a task scheduled meanwhile waits for a later tick.
    public void tick() {
        currentTick++;
        List<Task> due = tasks.stream().filter(task -> task.dueTick() <= currentTick).toList();
        tasks.removeAll(due);
        for (Task task : due) task.runnable().run();
    }
}
