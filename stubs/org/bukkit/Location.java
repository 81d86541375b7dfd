// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.standin.StandInBlock;

public class Location implements Cloneable {
    private double x;
    private double y;
    private double z;
    private final float yaw;

    public Location(double x, double y, double z, float yaw) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    // The stand-in world is flat: ground below y = 0, air above.
    public Block getBlock() { return new StandInBlock(y < 0.0D ? Material.STONE : Material.AIR); }
    public Location clone() { return new Location(x, y, z, yaw); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
}
