/*
 * Handles chat and three commands for a server plugin. Normal chat is either limited to players
 * near the sender or re-sent with a configured prefix. /shout reaches everyone in the sender's
 * world, /broadcast reaches every online player, and a reload command rereads the settings.
 * onEnable has to create the ConfigManager before it registers the chat listener, because the
 * listener and every command read their settings through it on each use. Prefixes turn & into
 * colour codes and have %sender% and %reciever% replaced for each recipient.
 */
package cf.rappelr;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Shout extends JavaPlugin {

    /**
     * These placeholders are passed to replaceAll as regular expressions, and they match literally
     * because % has no special meaning in a pattern.
     */
    static final String BIT_SENDER = "%sender%";
    static final String BIT_RECIEVER = "%reciever%";

    private ConfigManager configManager;

    @Override
    public void onDisable() {
        // Writes the in-memory config to disk on shutdown, including the defaults that the last
        // load copied in.
        this.saveConfig();
    }

    @Override
    public void onEnable() {
        // Has to run before the listener is registered, since onChat reads configManager on every
        // chat message.
        configManager = new ConfigManager(getConfig(), this);


        getServer().getPluginManager().registerEvents(new Listener() {
            // HIGHEST priority lets other listeners adjust or cancel the event first, so this
            // handler sees their result, and it skips chat that they cancelled.
            @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
            public void onChat(AsyncPlayerChatEvent asyncPlayerChatEvent) {
                // There are two paths. With a custom prefix, the handler sends each line itself
                // and then cancels the event. Without one, it only trims the event's recipient
                // set, and the server formats and delivers the message as usual.
                if (configManager.useCustomMessagePrefix()) {
                    for (Player reciever : getServer().getOnlinePlayers()) {
                        // With range off, every online player gets the line, the sender included.
                        // With range on, the sender counts as in range of themselves, at distance
                        // 0, whenever the range is positive.
                        if (!configManager.normalMessageHasRange() || withinRangeOf(reciever, asyncPlayerChatEvent.getPlayer(), configManager.getNormalMessageRange()))
                            reciever.sendMessage(
                                    configManager
                                            .getCustomMessagePrefix()
                                            .replaceAll("&", "§")
                                            .replaceAll(BIT_SENDER, asyncPlayerChatEvent.getPlayer().getName())
                                            .replaceAll(BIT_RECIEVER, reciever.getName())
                                            + ChatColor.RESET + " " + asyncPlayerChatEvent.getMessage());
                    }
                    // Every recipient (each online player, or with a range each in range) has
                    // already had the message sent manually.
                    // Cancelling stops the server from also broadcasting the normal chat line.
                    asyncPlayerChatEvent.setCancelled(true);
                } else if (configManager.normalMessageHasRange())
                    asyncPlayerChatEvent.getRecipients().removeIf(player -> !withinRangeOf(player, asyncPlayerChatEvent.getPlayer(), configManager.getNormalMessageRange()));
            }
        }, this);
    }

    /**
     * useCircularRange picks the shape, and both shapes ignore height and require the same world.
     * Circular uses straight-line distance on block X and Z, taking max minus min as the absolute
     * difference; with dx 120 and dz 160 the distance is 200, which is not below a range of 200.
     * Square needs both |dx| and |dz| under the range, so a player 199 blocks off on each axis is
     * still in range.
     */
    private boolean withinRangeOf(Player reciever, Player sender, int range) {
        if (configManager.useCircularRange()) {
            double distance = Math
                    .sqrt(Math.pow(
                            Math.max(reciever.getLocation().getBlockX(), sender.getLocation().getBlockX()) - Math.min(reciever.getLocation().getBlockX(), sender.getLocation().getBlockX())
                            , 2)
                            + Math.pow(Math.max(reciever.getLocation().getBlockZ(), sender.getLocation().getBlockZ()) - Math.min(reciever.getLocation().getBlockZ(), sender.getLocation().getBlockZ())
                            , 2));
            // The distance is also computed for players in different worlds, but the world check
            // discards that result.
            if (distance < range && reciever.getWorld().equals(sender.getWorld()))
                return true;
        } else if (reciever.getLocation().getBlockX() < sender.getLocation().getBlockX() + range &&
                reciever.getLocation().getBlockX() > sender.getLocation().getBlockX() - range &&
                reciever.getLocation().getBlockZ() < sender.getLocation().getBlockZ() + range &&
                reciever.getLocation().getBlockZ() > sender.getLocation().getBlockZ() - range &&
                reciever.getWorld().equals(sender.getWorld())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (cmd.getName().equalsIgnoreCase("shout") || cmd.getName().equalsIgnoreCase("sh")) {
            // Only players may shout, because a shout is limited to the sender's world.
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Only players can shout");
                return true;
            } else {
                Player player = (Player) sender;
                // The message is the same whether the permission is missing or shouts are disabled
                // in the config. This branch then falls through to the final return true.
                if (!player.hasPermission("shout.shout") || !configManager.allowShouts()) {
                    player.sendMessage(ChatColor.RED + "You have no permission to do that.");
                } else {
                    if (args.length == 0) {
                        player.sendMessage(ChatColor.RED + "Usage: /shout <message>");
                        return true;
                    }

                    // Each word gets a leading space, so args ["hi", "all"] become " hi all", and
                    // the leading space separates the text from the prefix.
                    String message = "";
                    for (int word = 0; word < args.length; word++) {
                        message += " " + args[word];
                    }

                    // A shout has no distance limit: every player in the sender's world hears it,
                    // the sender included.
                    for (Player reciever : getServer().getOnlinePlayers()) {
                        if (reciever.getWorld().equals(player.getWorld())) {
                            reciever.sendMessage(configManager
                                    .getShoutPrefix()
                                    .replaceAll("&", "§")
                                    .replaceAll(BIT_SENDER, player.getName())
                                    .replaceAll(BIT_RECIEVER, reciever.getName())
                                    + ChatColor.RESET + message);
                        }
                    }
                    return true;
                }
            }
        } else if (cmd.getName().equalsIgnoreCase("broadcast") || cmd.getName().equalsIgnoreCase("br")) {

            // Only players are checked, so the console can broadcast even when allow_broadcasts is
            // false.
            if (sender instanceof Player && !(((Player) sender).hasPermission("shout.broadcast") && configManager.allowBroadcasts())) {
                sender.sendMessage(ChatColor.RED + "You have no permission to do that.");
            } else {
                if (args.length == 0) {
                    sender.sendMessage(ChatColor.RED + "Usage: /broadcast <message>");
                    return true;
                }

                String message = "";
                for (int word = 0; word < args.length; word++) {
                    message += " " + args[word];
                }

                for (Player reciever : getServer().getOnlinePlayers()) {
                    // The console prefix gets only %reciever% replaced, because there is no player
                    // name to put in for %sender%.
                    reciever.sendMessage(
                            sender instanceof Player ?
                                    configManager
                                            .getBroadcastPrefixPlayer()
                                            .replaceAll("&", "§")
                                            .replaceAll(BIT_SENDER, ((Player) sender).getName())
                                            .replaceAll(BIT_RECIEVER, reciever.getName())
                                            + ChatColor.RESET + message
                                    :
                                    configManager
                                            .getBroadcastPrefixConsole()
                                            .replaceAll("&", "§")
                                            .replaceAll(BIT_RECIEVER, reciever.getName())
                                            + ChatColor.RESET + message);
                }
                return true;
            }

        } else if (cmd.getName().equalsIgnoreCase("shoutreload") || cmd.getName().equalsIgnoreCase("shr")) {
            // Non-player senders such as the console skip the permission check.
            if (sender instanceof Player) {
                if (!((Player) sender).hasPermission("shout.reload")) {
                    sender.sendMessage(ChatColor.RED + "You have no permission to do that.");
                    return true;
                }
            }
            // The listener and the commands see the new values on their next use, because they
            // read them from this same manager.
            configManager.loadSettings();
            sender.sendMessage(ChatColor.GREEN + "Successfully reloaded the Shout config");
            return true;
        } else {
            // Returning false tells Bukkit the command was not handled, and it then shows the
            // command's usage text.
            return false;
        }
        // only reached after a permission denial, which is still a handled command
        return true;
    }
}
