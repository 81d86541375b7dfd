/*
 * Makes a mace smash land on a player who fully blocked it with a shield, by dealing the smash's
 * raw damage again once the shield is out of the way. A LOWEST-priority damage handler records
 * qualifying smashes in pending, keyed by victim. A MONITOR handler on the same event takes that
 * record and, when the hit was not cancelled and no final damage got through, schedules two tasks
 * one tick apart. The first strips shields from the victim's hands and keeps clones in
 * temporarilyRemovedShields. The second deals the recorded damage with the attacker as source,
 * plays effects and knockback, then hands the shields back, while death and quit handlers return
 * shields still held in that map.
 */
package net.dorrivik.maceshieldbypass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

public final class MaceSmashShieldBypass extends JavaPlugin implements Listener {
    /**
     * Snapshot taken at LOWEST priority: the raw damage before other handlers change it and the
     * attacker's fall distance at that moment, which later sizes the effects and knockback; the
     * two names are used only in debug output.
     */
    private record PendingHit(UUID attackerId, String attackerName, String victimName, double rawDamage, float fallDistance) {}

    /**
     * Holds at most one hit per victim; a record is put at LOWEST and removed at MONITOR of the
     * same event, so a newer smash on the same victim replaces an older one.
     */
    private final Map<UUID, PendingHit> pending = new HashMap<>();
    /**
     * Victims whose forced damage is in progress; victim.damage fires a new damage event, and
     * without this set the LOWEST handler would record it as another smash and schedule yet
     * another bypass.
     */
    private final Set<UUID> applying = new HashSet<>();
    /**
     * Clones of shields taken from a victim's hands; an entry exists only while those shields are
     * out of the inventory, so the death and quit handlers can return them.
     */
    private final Map<UUID, List<ItemStack>> temporarilyRemovedShields = new HashMap<>();

    private double minFallDistance;
    private boolean requireShield;
    private boolean debug;
    private boolean playSmashEffect;
    private int shieldCooldownTicks;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Settings are loaded before the listener is registered, so no handler runs with unset
        // fields.
        reloadSettings();
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("Enabled v1.14.0. Only force-applies bypass when the shield actually blocked the mace smash.");
    }

    private void reloadSettings() {
        reloadConfig();
        minFallDistance = getConfig().getDouble("min-fall-distance", 1.5D);
        requireShield = getConfig().getBoolean("require-shield", true);
        debug = getConfig().getBoolean("debug", false);
        playSmashEffect = getConfig().getBoolean("play-smash-effect", true);
        // Read as a double and truncated, so 8.9 becomes 8 ticks; zero or less turns the cooldown
        // off in applyShieldCooldown.
        shieldCooldownTicks = (int) getConfig().getDouble("temporary-shield-cooldown-ticks", 8.0D);
    }

    // Runs early so it can remember that this hit had mace-smash damage while the shield may still be active.
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void rememberOriginalDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        // The damager itself must be a Player, so only direct melee hits count, not projectiles or
        // mobs.
        if (!(event.getDamager() instanceof Player attacker)) return;
        if (applying.contains(victim.getUniqueId())) return;

        ItemStack weapon = attacker.getInventory().getItemInMainHand();
        if (!isMace(weapon)) return;
        // With the default of 1.5, a hit after falling 1.4 blocks is ignored and one after 1.5
        // blocks is recorded.
        if (attacker.getFallDistance() < minFallDistance) return;
        // With require-shield off, every high-enough mace hit is recorded, but the MONITOR handler
        // still acts only when no final damage got through.
        if (requireShield && !isShieldActive(victim)) return;

        // getDamage is the base amount before modifiers such as blocking, so this is the damage
        // that is dealt later even though the shield cut the final damage.
        double raw = event.getDamage();
        if (raw <= 0.0D) return;

        pending.put(victim.getUniqueId(), new PendingHit(
            attacker.getUniqueId(),
            attacker.getName(),
            victim.getName(),
            raw,
            attacker.getFallDistance()
        ));

        if (debug) {
            getLogger().info("LOWEST smash remembered: attacker=" + attacker.getName()
                + " victim=" + victim.getName()
                + " raw=" + event.getDamage()
                + " final=" + event.getFinalDamage()
                + " blocking=" + safeBlocking(victim)
                + " sneaking=" + safeSneaking(victim)
                + " hasShield=" + hasShield(victim)
                + " cancelled=" + event.isCancelled());
        }
    }

    // This must run AFTER normal blocking handles the first hit.
    // If Paper already prevented normal mace damage from hitting HP, we force the hidden raw package in.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void applyBypassDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;

        // Removed before any check below, so a record never outlives its own event.
        PendingHit hit = pending.remove(victim.getUniqueId());
        if (hit == null) return;

        // Another plug-in cancelled the hit (a protected zone, for example): leave it cancelled.
        if (event.isCancelled()) return;

        // If the normal mace smash already damaged this victim, this event already went through.
        // Do not apply the hidden raw package a second time.
        if (event.getFinalDamage() > 0.01D) {
            if (debug) {
                getLogger().info("BYPASS skipped: normal mace damage already went through. final=" + event.getFinalDamage()
                    + " raw=" + event.getDamage()
                    + " victim=" + victim.getName());
            }
            return;
        }

        // The shield stopped the smash (no damage left). Next tick the shield is taken away,
        // the tick after that the raw damage is applied and the shield is handed back.
        Bukkit.getScheduler().runTaskLater(this, new Runnable() {
            @Override
            public void run() {
                // The attacker is looked up again because they may have left during the tick;
                // these returns happen before any item is moved, so nothing needs restoring.
                Player attacker = Bukkit.getPlayer(hit.attackerId);
                if (attacker == null || !attacker.isOnline()) return;
                if (!victim.isOnline() || victim.getHealth() <= 0.0D) return;

                // Temporarily take the shields out of the victim's hands so the forced hit is not blocked.
                ItemStack mainHand = victim.getInventory().getItemInMainHand();
                ItemStack offHand = victim.getInventory().getItemInOffHand();
                // The slot index is kept so a main-hand shield goes back to the same hotbar slot
                // even if the victim switches slots before the second task.
                int mainHandSlot = victim.getInventory().getHeldItemSlot();
                boolean hadMainShield = isShield(mainHand);
                boolean hadOffShield = isShield(offHand);

                if (debug) {
                    getLogger().info("PREPARE bypass: blocking=" + safeBlocking(victim)
                        + " sneaking=" + safeSneaking(victim)
                        + " mainShield=" + hadMainShield
                        + " offShield=" + hadOffShield);
                }

                stopUsingShield(victim);
                applyShieldCooldown(victim, shieldCooldownTicks);
                // The map gets clones, while the finally block below puts the original stacks
                // back.
                List<ItemStack> removedShields = new ArrayList<>();
                if (hadMainShield) {
                    removedShields.add(mainHand.clone());
                    victim.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                }
                if (hadOffShield) {
                    removedShields.add(offHand.clone());
                    victim.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
                }
                if (!removedShields.isEmpty()) temporarilyRemovedShields.put(victim.getUniqueId(), removedShields);
                // Pushes the emptied hands to the client.
                updateInventory(victim);

                // Runs one tick after the shields are removed, two ticks after the blocked hit.
                Bukkit.getScheduler().runTaskLater(MaceSmashShieldBypass.this, new Runnable() {
                    @Override
                    public void run() {
                        // The finally block clears applying and returns the shields on every path,
                        // including the early returns and a failing damage call.
                        try {
                            if (!victim.isOnline() || victim.getHealth() <= 0.0D) return;
                            if (!attacker.isOnline()) return;

                            stopUsingShield(victim);
                            // Clears any remaining hurt cooldown so it does not absorb the forced
                            // damage.
                            victim.setNoDamageTicks(0);
                            // Added just before the damage call and removed in finally, so it
                            // covers exactly the nested damage event.
                            applying.add(victim.getUniqueId());

                            if (playSmashEffect) {
                                playMaceSmashEffects(victim, attacker, hit.fallDistance);
                            }

                            // Apply the hidden package. Because the shield fully blocked the first smash,
                            // this is the damage that finally reaches the victim.
                            victim.damage(hit.rawDamage, attacker);

                            // Knockback is applied only to a victim who survived the forced hit.
                            if (victim.isOnline() && victim.getHealth() > 0.0D) {
                                applyMaceSmashKnockback(victim, attacker, hit.fallDistance);
                            }

                            // Clears the hurt cooldown the forced hit just set, so the next
                            // regular hit is not absorbed.
                            victim.setNoDamageTicks(0);

                            if (debug) {
                                getLogger().info("BYPASS applied: attacker=" + hit.attackerName
                                    + " victim=" + hit.victimName
                                    + " rawDamage=" + hit.rawDamage
                                    + " fallDistance=" + hit.fallDistance
                                    + " aliveAfter=" + (victim.isOnline() && victim.getHealth() > 0.0D)
                                    + " removedMainShield=" + hadMainShield
                                    + " removedOffShield=" + hadOffShield);
                            }
                        } finally {
                            applying.remove(victim.getUniqueId());
                            // Hands are refilled only for an online, living victim; a victim who
                            // died had the shields added to the death drops by restoreShieldDrops,
                            // and one who quit got them back from restoreShieldsOnQuit.
                            if (victim.isOnline() && victim.getHealth() > 0.0D) {
                                if (hadMainShield) victim.getInventory().setItem(mainHandSlot, mainHand);
                                if (hadOffShield) victim.getInventory().setItemInOffHand(offHand);
                                updateInventory(victim);
                                temporarilyRemovedShields.remove(victim.getUniqueId());
                            }
                        }
                    }
                }, 1L);
            }
        }, 1L);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void restoreShieldDrops(PlayerDeathEvent event) {
        // Taking the entry out means the shields are returned through this path only.
        List<ItemStack> removedShields = temporarilyRemovedShields.remove(event.getEntity().getUniqueId());
        if (removedShields == null || removedShields.isEmpty()) return;

        // If the victim died while the shield was temporarily removed, Paper does not know about the removed shield.
        // Add a clean clone back into the death drops so death does not also delete their shield.
        for (ItemStack shield : removedShields) {
            // The clones are added to this death's drops; null or air entries are skipped.
            if (shield != null && shield.getType() != Material.AIR) event.getDrops().add(shield);
        }

        if (debug) {
            getLogger().info("Death drop fix: added " + removedShields.size() + " temporarily removed shield item(s) to drops for " + event.getEntity().getName());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void restoreShieldsOnQuit(PlayerQuitEvent event) {
        List<ItemStack> removedShields = temporarilyRemovedShields.remove(event.getPlayer().getUniqueId());
        if (removedShields == null) return;

        // If the victim leaves while the shield is temporarily removed, hand it back before its inventory is saved.
        PlayerInventory inventory = event.getPlayer().getInventory();
        for (ItemStack shield : removedShields) {
            // The first shield goes into an empty off hand; any other goes to free inventory slots
            // through addItem.
            if (inventory.getItemInOffHand().getType() == Material.AIR) inventory.setItemInOffHand(shield);
            else inventory.addItem(shield);
        }
    }

    private void playMaceSmashEffects(Player victim, Player attacker, float fallDistance) {
        // center is about body height above the victim's feet, ground just above the feet.
        Location center = victim.getLocation().add(0.0D, 0.85D, 0.0D);
        Location ground = victim.getLocation().add(0.0D, 0.05D, 0.0D);

        // Vanilla smash shockwave effect.
        try {
            // Each call is wrapped so a server without this effect only logs in debug mode and the
            // particles below still run.
            victim.getWorld().playEffect(center, Effect.SMASH_ATTACK, 24);
            victim.getWorld().playEffect(ground, Effect.SMASH_ATTACK, 24);
        } catch (Throwable failure) {
            if (debug) getLogger().info("Could not play SMASH_ATTACK effect: " + failure.getClass().getSimpleName() + ": " + failure.getMessage());
        }

        // Gust and cloud particles, looked up by name so missing particle types are skipped.
        boolean largeLand = fallDistance >= 5.0F;
        // Falls of 5 blocks or more use larger counts: a fall of 6 gives 7 GUST and 10 POOF, a
        // fall of 3 gives 4 and 6. Each name is resolved separately, so a missing type skips only
        // that particle.
        spawnParticleByName(victim, ground, "GUST_EMITTER_LARGE", largeLand ? 1 : 1, 0.14D, 0.035D, 0.14D, 0.0D);
        spawnParticleByName(victim, ground, "GUST_EMITTER_SMALL", largeLand ? 4 : 2, 0.38D, 0.08D, 0.38D, 0.0D);
        spawnParticleByName(victim, center, "GUST", largeLand ? 7 : 4, 0.62D, 0.28D, 0.62D, 0.018D);
        spawnParticleByName(victim, center, "POOF", largeLand ? 10 : 6, 0.58D, 0.24D, 0.58D, 0.025D);
        spawnParticleByName(victim, center, "EXPLOSION", largeLand ? 1 : 1, 0.08D, 0.02D, 0.08D, 0.0D);
        spawnGroundBreakEffects(victim, ground, largeLand);

        // The heavy smash sound is chosen for the same 5-block threshold as the particles.
        String smashSound = largeLand ? "minecraft:item.mace.smash_ground_heavy" : "minecraft:item.mace.smash_ground";
        playSoundString(victim, center, smashSound, 1.2F, 1.0F);
        // Played for the attacker as well, with the victim's position as the source.
        playSoundString(attacker, center, smashSound, 1.2F, 1.0F);
        playSoundString(victim, center, "minecraft:item.mace.smash_air", 0.5F, 1.0F);
    }

    private void spawnGroundBreakEffects(Player victim, Location ground, boolean largeLand) {
        // Walks a square grid of step 0.56 clipped to a disc: with base 1.75 the x and z values
        // are -1.75, -1.19, -0.63, -0.07, 0.49, 1.05, 1.61, giving 49 grid points before the disc
        // check.
        double base = largeLand ? 2.25D : 1.75D;
        double step = 0.56D;
        int perBlock = largeLand ? 2 : 2;
        int count = 0;

        for (double x = -base; x <= base; x += step) {
            for (double z = -base; z <= base; z += step) {
                double distSq = (x * x) + (z * z);
                if (distSq > base * base) continue;
                // Random thinning skips about 18 percent of points, but only those further than
                // about 0.59 from the centre, so the middle is always kept.
                if (Math.random() < 0.18D && distSq > 0.35D) continue;

                Location blockLoc = ground.clone().add(x, 0.04D, z);
                Material material = getGroundMaterial(blockLoc);
                if (material == null || material == Material.AIR) continue;

                for (int i = 0; i < perBlock; i++) {
                    spawnUpwardBlockParticles(victim, blockLoc, material);
                    // count counts calls, each of which asks for 3 particles.
                    count++;
                }
            }
        }

        if (debug) getLogger().info("Played ground mace particles around defender: " + count);
    }

    private Material getGroundMaterial(Location location) {
        try {
            // The first probe sits just under the feet, about the block stood on; the second,
            // about one block lower, is tried when the first finds air or fails.
            Block block = location.clone().add(0.0D, -0.20D, 0.0D).getBlock();
            Object type = block.getClass().getMethod("getType").invoke(block);
            if (type instanceof Material material && material != Material.AIR) return material;
        } catch (Throwable ignored) {
        }

        try {
            Block block = location.clone().add(0.0D, -1.05D, 0.0D).getBlock();
            Object type = block.getClass().getMethod("getType").invoke(block);
            if (type instanceof Material material && material != Material.AIR) return material;
        } catch (Throwable ignored) {
        }

        // null makes the caller skip particles at this point.
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void spawnUpwardBlockParticles(Player victim, Location location, Material material) {
        try {
            Class<?> particleClass = Class.forName("org.bukkit.Particle");
            Enum particle;

            try {
                // BLOCK is tried first and BLOCK_CRACK when that constant does not exist; if
                // neither exists the exception reaches the outer catch.
                particle = Enum.valueOf((Class<Enum>) particleClass.asSubclass(Enum.class), "BLOCK");
            } catch (IllegalArgumentException enumMissing) {
                particle = Enum.valueOf((Class<Enum>) particleClass.asSubclass(Enum.class), "BLOCK_CRACK");
            }

            // The ground material's block data becomes the particle data, so the fragments look
            // like that block; a material without block data throws here and the point is skipped.
            Object blockData = material.getClass().getMethod("createBlockData").invoke(material);
            victim.getWorld().getClass().getMethod("spawnParticle", particleClass, Location.class, int.class, double.class, double.class, double.class, double.class, Object.class)
                .invoke(victim.getWorld(), particle, location.clone().add(0.0D, 0.24D, 0.0D), 3, 0.10D, 0.72D, 0.10D, 0.28D, blockData);
        } catch (Throwable failure) {
            if (debug) getLogger().info("Could not spawn upward block particles: " + failure.getClass().getSimpleName() + ": " + failure.getMessage());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void spawnParticleByName(Player victim, Location location, String particleName, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        try {
            Class<?> particleClass = Class.forName("org.bukkit.Particle");
            Enum particle = Enum.valueOf((Class<Enum>) particleClass.asSubclass(Enum.class), particleName);
            // Uses the overload without a data argument, which fits particle types that need no
            // data.
            victim.getWorld().getClass().getMethod("spawnParticle", particleClass, Location.class, int.class, double.class, double.class, double.class, double.class)
                .invoke(victim.getWorld(), particle, location, count, offsetX, offsetY, offsetZ, extra);
        } catch (Throwable failure) {
            if (debug) getLogger().info("Could not spawn particle " + particleName + ": " + failure.getClass().getSimpleName() + ": " + failure.getMessage());
        }
    }

    private void playSoundString(Player player, Location location, String soundName, float volume, float pitch) {
        // Sounds are played by their string key through reflection, for the player and for the world.
        try {
            player.getClass().getMethod("playSound", Location.class, String.class, float.class, float.class)
                .invoke(player, location, soundName, volume, pitch);
        } catch (Throwable ignored) {
        }

        try {
            player.getWorld().getClass().getMethod("playSound", Location.class, String.class, float.class, float.class)
                .invoke(player.getWorld(), location, soundName, volume, pitch);
        } catch (Throwable ignored) {
        }
    }

    private void applyMaceSmashKnockback(Player victim, Player attacker, float fallDistance) {
        try {
            Location victimLoc = victim.getLocation();
            Location attackerLoc = attacker.getLocation();

            // Horizontal direction from attacker to victim; height is ignored.
            double dx = callDouble(victimLoc, "getX") - callDouble(attackerLoc, "getX");
            double dz = callDouble(victimLoc, "getZ") - callDouble(attackerLoc, "getZ");
            double dist = Math.sqrt((dx * dx) + (dz * dz));

            // When both stand on the same spot, the attacker's facing is used instead: yaw 0 gives
            // (0, 1), pointing along +z, already of length 1.
            if (dist < 0.001D) {
                double yaw = Math.toRadians(callDouble(attacker.getLocation(), "getYaw"));
                dx = -Math.sin(yaw);
                dz = Math.cos(yaw);
                dist = Math.sqrt((dx * dx) + (dz * dz));
            }

            // dist is never zero here, so the division yields a unit vector.
            dx /= dist;
            dz /= dist;

            // Strength grows with fall beyond 1.5 blocks: a 10-block fall gives 0.42 + 0.2975 =
            // 0.7175 horizontally and 0.62 + min(0.28, 0.34) = 0.90 vertically; horizontal reaches
            // its cap at 11.5 blocks, vertical at 8.5.
            double horizontal = 0.42D + Math.min(0.35D, Math.max(0.0D, (fallDistance - 1.5D) * 0.035D));
            double vertical = 0.62D + Math.min(0.28D, Math.max(0.0D, (fallDistance - 1.5D) * 0.04D));

            Class<?> vectorClass = Class.forName("org.bukkit.util.Vector");
            Object velocity = vectorClass.getConstructor(double.class, double.class, double.class)
                .newInstance(dx * horizontal, vertical, dz * horizontal);
            // setVelocity replaces the victim's current motion instead of adding to it.
            victim.getClass().getMethod("setVelocity", vectorClass).invoke(victim, velocity);

            if (debug) {
                getLogger().info("Applied mace smash knockback: horizontal=" + horizontal + " vertical=" + vertical + " fallDistance=" + fallDistance);
            }
        } catch (Throwable failure) {
            if (debug) getLogger().info("Could not apply mace smash knockback: " + failure.getClass().getSimpleName() + ": " + failure.getMessage());
        }
    }

    private double callDouble(Object target, String methodName) throws Exception {
        // The getter's boxed result is read through Number, so float yaw and double coordinates
        // both work.
        return ((Number) target.getClass().getMethod(methodName).invoke(target)).doubleValue();
    }

    private void stopUsingShield(Player player) {
        // Stops the active item use so a raised shield no longer blocks.
        invokeNoArg(player, "clearActiveItem");
        // Each name is tried on its own and failures are ignored, so whichever exists on the
        // running server takes effect.
        invokeNoArg(player, "stopUsingItem");
    }

    private void applyShieldCooldown(Player player, int ticks) {
        // A short shield cooldown keeps the victim from raising the shield again during the bypass.
        if (ticks <= 0) return;
        try {
            // The cooldown is set on the SHIELD material, so it covers every shield the player
            // holds.
            player.getClass().getMethod("setCooldown", Material.class, int.class).invoke(player, Material.SHIELD, ticks);
        } catch (Throwable ignored) {
        }
    }

    private void updateInventory(Player player) {
        invokeNoArg(player, "updateInventory");
    }

    private void invokeNoArg(Player player, String methodName) {
        try {
            // The method is looked up on the runtime class; a missing method or a failing call is
            // silently ignored.
            player.getClass().getMethod(methodName).invoke(player);
        } catch (Throwable ignored) {
        }
    }

    private boolean isShieldActive(Player victim) {
        // A raised shield counts as active at once.
        if (safeBlocking(victim)) return true;

        // Fallback: a sneaking player holding a shield also counts as blocking.
        return safeSneaking(victim) && hasShield(victim);
    }

    private boolean hasShield(Player victim) {
        // Either hand holding a shield counts.
        return isShield(victim.getInventory().getItemInMainHand()) || isShield(victim.getInventory().getItemInOffHand());
    }

    private boolean isMace(ItemStack item) {
        // A null stack counts as not a mace.
        return item != null && item.getType() == Material.MACE;
    }

    private boolean isShield(ItemStack item) {
        return item != null && item.getType() == Material.SHIELD;
    }

    private boolean safeBlocking(Player player) {
        try {
            // Any exception counts as not blocking, so the check never breaks a damage handler.
            return player.isBlocking();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private boolean safeSneaking(Player player) {
        try {
            // Any exception counts as not sneaking, for the same reason.
            return player.isSneaking();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
