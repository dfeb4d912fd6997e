// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW, HIGH and MONITOR.
     */
    NORMAL, HIGHEST
}
