// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** A joined player. What it is sent is printed as [NAME] TEXT. */
public class Player implements CommandSender {

    private final String name;
    private final World world;
    private final Location location;
    private final Set<String> permissions;
    private final PrintStream out;

    public Player(String name, World world, Location location, Set<String> permissions, PrintStream out) {
        this.name = name;
        this.world = world;
        this.location = location;
        this.permissions = permissions;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Only the names given at join count, while Bukkit also grants permissions from op status and
     * plugin.yml defaults.
     */
    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }
}
