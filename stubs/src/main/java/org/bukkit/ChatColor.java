// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit;

/**
 * Only three of Bukkit's colours are defined.
 */
public enum ChatColor {
    GREEN('a'), RED('c'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
