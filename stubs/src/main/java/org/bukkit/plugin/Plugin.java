// Stand-in for the Bukkit API: only what the Shout plug-in calls.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    FileConfiguration getConfig();

    void saveConfig();

    void reloadConfig();
}
