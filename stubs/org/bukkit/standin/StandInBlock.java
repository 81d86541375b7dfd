// Stand-in for a Paper server's block, not the real one: a block of the flat stand-in world.
package org.bukkit.standin;

import org.bukkit.Material;
import org.bukkit.block.Block;

public record StandInBlock(Material type) implements Block {
    @Override
    public Material getType() { return type; }
}
