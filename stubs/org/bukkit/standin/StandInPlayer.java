// Stand-in for a player on a Paper server, not the real one: keeps its inventory, health, fall, shield and motion.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class StandInPlayer implements Player {
    private final StandInServer server;
    private final UUID uniqueId = UUID.randomUUID();
    private final String name;
    private final Location location;
    private final Slots inventory = new Slots();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private final List<String> soundsHeard = new ArrayList<>();
    private double health = 20.0D;
    private double absorption;
    private float fallDistance;
    private boolean sneaking;
    private boolean shieldRaised;
    private int noDamageTicks;
    private Vector velocity = new Vector(0.0D, 0.0D, 0.0D);
    List<ItemStack> deathDrops;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    @Override public UUID getUniqueId() { return uniqueId; }
    @Override public String getName() { return name; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return server.getWorld(); }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public double getHealth() { return health; }
    /**
     * Bukkit throws IllegalArgumentException for health below 0 or above the maximum; this stub
     * stores any value.
     */
    @Override public void setHealth(double health) { this.health = health; }
    @Override public double getAbsorptionAmount() { return absorption; }
    @Override public void setAbsorptionAmount(double amount) { absorption = amount; }
    @Override public float getFallDistance() { return fallDistance; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    @Override public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneak) { sneaking = sneak; }
    @Override public boolean isOnline() { return server.getPlayer(uniqueId) == this; }
    @Override public void setNoDamageTicks(int ticks) { noDamageTicks = ticks; }

    // A player blocks while it holds a raised shield in either hand.
    @Override
    public boolean isBlocking() {
        return shieldRaised && (inventory.getItemInMainHand().getType() == Material.SHIELD || inventory.offHand.getType() == Material.SHIELD);
    }

    public void setBlocking(boolean raised) { shieldRaised = raised; }
    public void clearActiveItem() { shieldRaised = false; }
    public void stopUsingItem() { shieldRaised = false; }

    @Override
    public void damage(double amount, Entity source) { server.damage(source, this, amount); }

    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public void setCooldown(Material material, int ticks) { cooldowns.put(material, ticks); }

    // The stand-in has no client to send the inventory to.
    public void updateInventory() {}

    /**
     * Only the sound name is kept here, and location, volume and pitch are ignored, whereas Bukkit
     * sends the sound to this player's client.
     */
    public void playSound(Location location, String sound, float volume, float pitch) { soundsHeard.add(sound); }
    public List<String> getSoundsHeard() { return soundsHeard; }

    // The drops of this player's death, or null while it has not died.
    public List<ItemStack> getDeathDrops() { return deathDrops; }

    // The 36 inventory slots (0 to 8 are the hotbar; the held one is the main hand) and the off hand.
    private static final class Slots implements PlayerInventory {
        private final ItemStack[] slots = new ItemStack[36];
        private ItemStack offHand = new ItemStack(Material.AIR);
        private int heldSlot;

        Slots() { Arrays.fill(slots, new ItemStack(Material.AIR)); }

        @Override public ItemStack getItemInMainHand() { return slots[heldSlot]; }
        @Override public ItemStack getItemInOffHand() { return offHand; }
        @Override public void setItemInMainHand(ItemStack item) { slots[heldSlot] = item; }
        @Override public void setItemInOffHand(ItemStack item) { offHand = item; }
        @Override public int getHeldItemSlot() { return heldSlot; }
        /**
         * Bukkit rejects a slot outside 0 to 8 with IllegalArgumentException; this stub accepts
         * any value.
         */
        @Override public void setHeldItemSlot(int slot) { heldSlot = slot; }
        /**
         * On Bukkit, indexes 36 to 40 set the armour and the off hand; here they fall outside the
         * array and throw.
         */
        @Override public void setItem(int index, ItemStack item) { slots[index] = item; }

        // Puts each item into the first empty slot (the stand-in's items do not stack); returns those that found none.
        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> leftover = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                int empty = 0;
                while (empty < slots.length && slots[empty].getType() != Material.AIR) empty++;
                if (empty < slots.length) slots[empty] = items[i];
                else leftover.put(i, items[i]);
            }
            return leftover;
        }
    }
}
