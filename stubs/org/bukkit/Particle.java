// Stand-in for the Bukkit/Paper API, not the real one.
package org.bukkit;

public enum Particle {
    GUST_EMITTER_LARGE, GUST_EMITTER_SMALL, GUST, POOF, EXPLOSION, BLOCK
}
