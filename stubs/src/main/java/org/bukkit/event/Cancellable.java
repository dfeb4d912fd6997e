// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();
}
