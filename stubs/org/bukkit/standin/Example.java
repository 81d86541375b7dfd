// Stand-in example, not part of the plug-in: does a Paper host's part for one mace smash on a shield and prints what follows.
package org.bukkit.standin;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Example {
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: Example <attacker fall distance> <damage> <victim health> <victim blocking: true|false>");
            return;
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        StandInServer server = new StandInServer();
        server.loadPlugin(new File("server"));
        StandInPlayer attacker = server.join("Attacker", new Location(0.0D, 0.0D, 0.0D, 0.0F));
        StandInPlayer victim = server.join("Victim", new Location(0.0D, 0.0D, 1.5D, 0.0F));
        attacker.getInventory().setItemInMainHand(new ItemStack(Material.MACE));
        attacker.setFallDistance(Float.parseFloat(args[0]));
        victim.getInventory().setItemInOffHand(new ItemStack(Material.SHIELD));
        victim.setHealth(Double.parseDouble(args[2]));
        victim.setBlocking(Boolean.parseBoolean(args[3]));

        victim.damage(Double.parseDouble(args[1]), attacker);
        print("hit", victim, server);
        for (int tick = 1; tick <= 2; tick++) {
            server.tick();
            print("tick " + tick, victim, server);
        }
        if (victim.getDeathDrops() != null) {
            System.out.println("drops: " + victim.getDeathDrops().stream().map(ItemStack::getType).toList());
        }
    }

    private static void print(String when, StandInPlayer victim, StandInServer server) {
        System.out.printf("%-6s health=%.1f main=%s off=%s velocity=%s played=%s%n", when, victim.getHealth(),
            victim.getInventory().getItemInMainHand().getType(), victim.getInventory().getItemInOffHand().getType(),
            victim.getVelocity(), server.getWorld().getPlayed());
    }
}
