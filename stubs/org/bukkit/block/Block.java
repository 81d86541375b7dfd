// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}
