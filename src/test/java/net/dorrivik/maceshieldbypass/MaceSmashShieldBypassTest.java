package net.dorrivik.maceshieldbypass;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MaceSmashShieldBypassTest {
    @TempDir Path folder;
    private StandInServer server;
    private JavaPlugin plugin;
    private StandInPlayer attacker;
    private StandInPlayer victim;

    // Starts a server with the plug-in (the given lines written as its config.yml first, if any),
    // an attacker that fell 4 blocks holding a mace, and a victim two blocks away with its off-hand shield raised.
    private void start(String... configLines) throws Exception {
        // With no lines the file is left as it is, so on a test's first start the plug-in has to
        // create its default, and on a later start whatever an earlier call wrote stays in force.
        if (configLines.length > 0) {
            Files.createDirectories(config().getParent());
            Files.writeString(config(), String.join("\n", configLines));
        }
        // A new server on each call drops the earlier players, scheduled tasks, registered
        // listeners and recorded effects, so one test can run several scenarios back to back in
        // the same folder.
        server = new StandInServer();
        plugin = server.loadPlugin(folder.toFile());
        attacker = server.join("Attacker", new Location(0.0D, 0.0D, 0.0D, 0.0F));
        victim = server.join("Victim", new Location(0.0D, 0.0D, 2.0D, 0.0F));
        attacker.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        // A fall of 4 is above the default min-fall-distance of 1.5 that the first test reads, so
        // the hit counts as a smash unless a test lowers it.
        attacker.setFallDistance(4.0F);
        victim.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        victim.setBlocking(true);
    }

    private Path config() {
        return folder.resolve("plugins/MaceSmashShieldBypass/config.yml");
    }

    /**
     * The 14 raw damage takes the default 20 health down to 6 once the bypass lands; two ticks
     * cover the shield's removal and then the damage, and tests that act between them make these
     * calls themselves.
     */
    private void smashAndTickTwice() {
        victim.damage(14.0D, attacker);
        server.tick();
        server.tick();
    }

    @Test
    void enablingWritesConfigAndUsesItsSettings() throws Exception {
        start();
        assertTrue(Files.readString(config()).contains("min-fall-distance: 1.5"));

        // The fall of 4 is now below the minimum of 10, so the hit stays fully blocked and health
        // stays at 20.
        start("min-fall-distance: 10");
        smashAndTickTwice();
        assertEquals(20.0D, victim.getHealth());
    }

    @Test
    void blockedSmashTakesShieldAwayForATickThenDealsRawDamage() throws Exception {
        start();
        victim.damage(14.0D, attacker);
        assertEquals(20.0D, victim.getHealth());

        server.tick();
        assertEquals(Material.AIR, victim.getInventory().getItemInOffHand().getType());
        assertFalse(victim.isBlocking());

        server.tick();
        assertEquals(6.0D, victim.getHealth());
        assertEquals(Material.SHIELD, victim.getInventory().getItemInOffHand().getType());
        // The main hand is still empty, so the shield goes back into the off hand it was taken
        // from.
        assertEquals(Material.AIR, victim.getInventory().getItemInMainHand().getType());
    }

    @Test
    void victimKilledByTheBypassDropsItsShield() throws Exception {
        start();
        victim.setHealth(10.0D);
        smashAndTickTwice();
        assertEquals(0.0D, victim.getHealth());
        assertEquals(List.of(Material.SHIELD), victim.getDeathDrops().stream().map(ItemStack::getType).toList());
    }

    @Test
    void bypassPlaysSmashFeedbackAndKnocksVictimAway() throws Exception {
        start();
        smashAndTickTwice();
        assertTrue(server.getWorld().getPlayed().keySet().containsAll(List.of("effect SMASH_ATTACK",
            "particle GUST_EMITTER_LARGE", "particle GUST_EMITTER_SMALL", "particle GUST", "particle POOF",
            "particle EXPLOSION", "particle BLOCK", "sound minecraft:item.mace.smash_ground", "sound minecraft:item.mace.smash_air")));
        assertTrue(attacker.getSoundsHeard().contains("minecraft:item.mace.smash_ground"));
        // The attacker stands at z 0 and the victim at z 2, so the knockback points along +z with
        // no x part, and it also lifts the victim.
        assertEquals(0.0D, victim.getVelocity().getX());
        assertTrue(victim.getVelocity().getY() > 0.0D && victim.getVelocity().getZ() > 0.0D);

        // The new server starts with an empty record, so nothing played means the effects were
        // switched off, while the drop from 20 to 6 still happens.
        start("play-smash-effect: false");
        smashAndTickTwice();
        assertTrue(server.getWorld().getPlayed().isEmpty());
        assertEquals(6.0D, victim.getHealth());
    }

    @Test
    void debugLogsRememberedSmashAndAppliedBypass() throws Exception {
        start("debug: true");
        List<String> messages = new ArrayList<>();
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord record) { messages.add(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        smashAndTickTwice();
        assertTrue(messages.stream().anyMatch(message -> message.startsWith("LOWEST smash remembered: attacker=Attacker victim=Victim raw=14.0")));
        assertTrue(messages.stream().anyMatch(message -> message.startsWith("BYPASS applied: attacker=Attacker victim=Victim rawDamage=14.0")));
    }

    @Test
    void smashThatWentThroughIsNotAppliedTwice() throws Exception {
        // A sneaking victim with a shield counts as shielded, but its lowered shield lets the smash through.
        start();
        victim.setBlocking(false);
        victim.setSneaking(true);
        smashAndTickTwice();
        assertEquals(6.0D, victim.getHealth());
        assertEquals(Material.SHIELD, victim.getInventory().getItemInOffHand().getType());
    }

    @Test
    void ignoresHitsThatAreNotShieldBlockedMaceSmashes() throws Exception {
        start();
        // The hit is blocked but not made with a mace, so it must stay blocked.
        attacker.getInventory().setItemInMainHand(new ItemStack(Material.STONE));
        smashAndTickTwice();
        assertEquals(20.0D, victim.getHealth());

        start();
        // A fall of 1.0 is under the default minimum of 1.5.
        attacker.setFallDistance(1.0F);
        smashAndTickTwice();
        assertEquals(20.0D, victim.getHealth());

        // Absorption takes the whole hit on a victim without a raised shield: require-shield leaves it so.
        start();
        victim.setBlocking(false);
        victim.setAbsorptionAmount(20.0D);
        smashAndTickTwice();
        assertEquals(20.0D, victim.getHealth());

        // Another plug-in cancels the hit on a shielded victim (a protected zone): it stays cancelled.
        start();
        server.registerEvents(new CancelFirstHit(), plugin);
        smashAndTickTwice();
        assertEquals(20.0D, victim.getHealth());
        assertEquals(Material.SHIELD, victim.getInventory().getItemInOffHand().getType());
        assertTrue(server.getWorld().getPlayed().isEmpty());
    }

    @Test
    void attackerWhoQuitsBeforeTheBypassDealsNothing() throws Exception {
        start();
        victim.damage(14.0D, attacker);
        // Quitting before the first tick must cancel the pending bypass, so the shield is never
        // taken and no damage follows.
        server.quit(attacker);
        server.tick();
        server.tick();
        assertEquals(20.0D, victim.getHealth());
        assertEquals(Material.SHIELD, victim.getInventory().getItemInOffHand().getType());

        // Quitting once the shield is out of the victim's hands: the shield still comes back.
        start();
        victim.damage(14.0D, attacker);
        server.tick();
        server.quit(attacker);
        server.tick();
        assertEquals(20.0D, victim.getHealth());
        assertEquals(Material.SHIELD, victim.getInventory().getItemInOffHand().getType());
    }

    @Test
    void victimKeepsItsItemsWhenItSwitchesSlotOrQuitsMidBypass() throws Exception {
        // The shield is taken from the main hand, then the victim holds hotbar slot 1 until it comes back.
        start();
        victim.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
        victim.getInventory().setItemInMainHand(new ItemStack(Material.SHIELD));
        // Slot 0 holds the shield as the main hand; after the first tick takes it, the victim
        // moves to slot 1, so the shield must go back into slot 0 and not into the hand now held.
        victim.getInventory().setItem(1, new ItemStack(Material.STONE));
        victim.damage(14.0D, attacker);
        server.tick();
        victim.getInventory().setHeldItemSlot(1);
        server.tick();
        assertEquals(Material.STONE, victim.getInventory().getItemInMainHand().getType());
        victim.getInventory().setHeldItemSlot(0);
        assertEquals(Material.SHIELD, victim.getInventory().getItemInMainHand().getType());

        // The victim quits while its shield is out: the shield is back before its inventory is saved.
        start();
        victim.damage(14.0D, attacker);
        server.tick();
        server.quit(victim);
        assertEquals(Material.SHIELD, victim.getInventory().getItemInOffHand().getType());
    }

    /**
     * Cancels only the first EntityDamageByEntityEvent it receives and lets every later one
     * through.
     */
    private static final class CancelFirstHit implements Listener {
        private boolean done;

        @EventHandler
        public void cancel(EntityDamageByEntityEvent event) {
            if (done) return;
            event.setCancelled(true);
            done = true;
        }
    }
}
