// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit;

/**
 * Holds only whole x and z, while Bukkit's Location also has a world, y and fractional
 * coordinates.
 */
public record Location(int x, int z) {

    public int getBlockX() {
        return x;
    }

    public int getBlockZ() {
        return z;
    }
}
