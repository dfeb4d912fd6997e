/*
 * Reads the plugin's chat settings from its configuration file into fields, registering a default
 * for every key first and writing any missing keys back to the file. The constructor runs
 * loadSettings once, and calling loadSettings again rereads the file from disk. Callers read the
 * cached values through the accessors, so edits to the file reach them only after a reload.
 */
package cf.rappelr;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

class ConfigManager {

    /**
     * The file keys for the settings; each constant is used both to register its default and to
     * read its value, so renaming one changes which file entry is read.
     */
    private static final String NORMAL_MESSAGE_HAS_RANGE = "normal_message_has_range";
    private static final String NORMAL_MESSAGE_RANGE = "normal_message_range";
    private static final String USE_CIRCULAR_RANGE = "use_circular_range";
    private static final String USE_CUSTOM_MESSAGE_PREFIX = "use_custom_message_prefix";
    private static final String CUSTOM_MESSAGE_PREFIX = "custom_message_prefix";
    private static final String ALLOW_SHOUT = "allow_shouts";
    private static final String ALLOW_BROADCAST = "allow_broadcasts";
    private static final String SHOUT_PREFIX = "shout_prefix";
    private static final String BROADCAST_PREFIX_PLAYER = "broadcast_prefix_player";
    private static final String BROADCAST_PREFIX_CONSOLE = "broadcast_prefix_console";

    /**
     * Cached copies of the settings, filled only by loadSettings; they keep their values between
     * reloads even if the file changes on disk.
     */
    private boolean normalMessageHasRange;
    private boolean useCustomMessagePrefix;
    private boolean allowShouts;
    private boolean allowBroadcasts;
    private boolean useCircularRange;
    /**
     * Read by the chat listener as a distance in blocks: a strict upper bound on circular
     * distance, or the half-width of a square around the sender.
     */
    private int normalMessageRange;
    private String shoutPrefix;
    private String broadcastPrefixPlayer;
    private String broadcastPrefixConsole;
    private String customMessagePrefix;
    /**
     * The constructor argument is replaced at once, because the constructor's loadSettings call
     * assigns the plugin's freshly reloaded configuration.
     */
    private FileConfiguration config;
    private Plugin plugin;

    /**
     * Defaults must be registered before the first read, as loadSettings does. Otherwise a key
     * missing from the file would read as false, 0 or null instead of the values below.
     */
    ConfigManager(FileConfiguration config, JavaPlugin plugin) {
        this.config = config;
        this.plugin = plugin;
        loadSettings();
    }


    /**
     * addDefault fills only the defaults layer, so values already in the file win. With
     * copyDefaults set, saving writes any key that the file lacks, and the file then holds every
     * setting.
     */
    private void setupConfig() {
        config.addDefault(NORMAL_MESSAGE_HAS_RANGE, true);
        config.addDefault(NORMAL_MESSAGE_RANGE, 200);
        config.addDefault(USE_CIRCULAR_RANGE, false);

        config.addDefault(USE_CUSTOM_MESSAGE_PREFIX, true);
        // %sender% is replaced with the sender's name by the chat listener, and every & in a
        // prefix becomes a colour code there, as in the shout and broadcast defaults below.
        config.addDefault(CUSTOM_MESSAGE_PREFIX, "%sender%:");

        config.addDefault(ALLOW_SHOUT, true);
        config.addDefault(ALLOW_BROADCAST, true);

        config.addDefault(SHOUT_PREFIX, "&6%sender% shouted:");
        config.addDefault(BROADCAST_PREFIX_PLAYER, "&c%sender% broadcasts:");
        config.addDefault(BROADCAST_PREFIX_CONSOLE, "&cServer broadcasts:");

        config.options().copyDefaults(true);
        plugin.saveConfig();
    }

    void loadSettings() {
        // Reloading first makes the manager read what is on disk, so edits made while the server
        // runs take effect. The reload replaces the config object, so the defaults are registered
        // on the new one, and saving writes back any defaults missing from the file.
        plugin.reloadConfig();
        config = plugin.getConfig();
        setupConfig();
        normalMessageHasRange = config.getBoolean(NORMAL_MESSAGE_HAS_RANGE);
        normalMessageRange = config.getInt(NORMAL_MESSAGE_RANGE);
        useCircularRange = config.getBoolean(USE_CIRCULAR_RANGE);

        useCustomMessagePrefix = config.getBoolean(USE_CUSTOM_MESSAGE_PREFIX);
        customMessagePrefix = config.getString(CUSTOM_MESSAGE_PREFIX);

        allowShouts = config.getBoolean(ALLOW_SHOUT);
        allowBroadcasts = config.getBoolean(ALLOW_BROADCAST);

        shoutPrefix = config.getString(SHOUT_PREFIX);
        broadcastPrefixPlayer = config.getString(BROADCAST_PREFIX_PLAYER);
        broadcastPrefixConsole = config.getString(BROADCAST_PREFIX_CONSOLE);

    }

    boolean normalMessageHasRange() {
        return normalMessageHasRange;
    }

    boolean allowShouts() {
        return allowShouts;
    }

    boolean allowBroadcasts() {
        return allowBroadcasts;
    }

    /**
     * The range is used as is, with no bound check. A value of 0 or less puts no player in range,
     * not even the sender, because the listener's comparisons are strict.
     */
    int getNormalMessageRange() {
        return normalMessageRange;
    }

    String getShoutPrefix() {
        return shoutPrefix;
    }

    String getBroadcastPrefixPlayer() {
        return broadcastPrefixPlayer;
    }

    String getBroadcastPrefixConsole() {
        return broadcastPrefixConsole;
    }

    boolean useCustomMessagePrefix() {
        return useCustomMessagePrefix;
    }

    String getCustomMessagePrefix() {
        return customMessagePrefix;
    }

    public boolean useCircularRange() {
        return useCircularRange;
    }
}
