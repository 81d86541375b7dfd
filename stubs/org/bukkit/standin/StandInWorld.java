// Stand-in for a Paper server's world, not the real one: it renders nothing and keeps what was played.
package org.bukkit.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;

public class StandInWorld implements World {
    // What was played, such as "effect SMASH_ATTACK", with how many times, in the order first played.
    private final Map<String, Integer> played = new LinkedHashMap<>();

    public Map<String, Integer> getPlayed() { return played; }

    private void record(String what) { played.merge(what, 1, Integer::sum); }

    @Override
    public void playEffect(Location loc, Effect effect, int data) { record("effect " + effect); }

    @Override
    public void playEffect(Location loc, Effect effect, Object data) { record("effect " + effect); }

    public void playSound(Location location, String sound, float volume, float pitch) { record("sound " + sound); }

    /**
     * One call counts once, whatever count is; Paper would spawn count particles.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        record("particle " + particle);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        record("particle " + particle);
    }
}
