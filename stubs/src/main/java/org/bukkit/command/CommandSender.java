// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
