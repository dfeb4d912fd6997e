/*
 * Tests the Shout plug-in end to end: start writes an optional config.yml into a fresh temporary
 * folder, starts the stub Server there and loads the compiled plug-in, then console feeds it join,
 * chat and command lines. Everything that players and the console are sent goes into one buffer as
 * "[name] text". console returns only the lines that its own batch produced, so each test compares
 * exact, ordered lists. start must run before console.
 */
package cf.rappelr;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.bukkit.Server;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives the plug-in through the stand-in server with console lines and reads what it printed. */
class ShoutTest {

    /**
     * Expected refusal for a missing permission or a disabled feature.
     */
    static final String DENIED = "§cYou have no permission to do that.";

    @TempDir
    Path dir;
    /**
     * The stub server's data folder is plugins/ plus the plugin.yml name, so this path only
     * matches a plug-in named Shout.
     */
    Path configFile;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Server server;

    /** Starts a server whose config.yml holds these lines (none: no file) and loads the plug-in. */
    void start(String... config) throws Exception {
        configFile = dir.resolve("plugins/Shout/config.yml");
        if (config.length > 0) {
            Files.createDirectories(configFile.getParent());
            Files.write(configFile, List.of(config));
        }
        server = new Server(dir.toFile(), new PrintStream(printed, true, UTF_8));
        // Needs the plug-in and its plugin.yml compiled into the build output first.
        server.load(new File("target/classes"));
    }

    List<String> console(String... lines) throws Exception {
        printed.reset();
        for (String line : lines) {
            server.console(line);
        }
        // String.lines splits on any line ending, so the platform separator from println never
        // reaches the comparisons.
        return printed.toString(UTF_8).lines().toList();
    }

    static List<String> lines(String text, String... players) {
        return Stream.of(players).map(player -> "[" + player + "] " + text).toList();
    }

    /** alice says hello among players near and far; returns what they got. */
    List<String> chat(String... config) throws Exception {
        start(config);
        // From alice at 0 0: bob is about 14.1 blocks away, erin exactly 15, dave 200 along x, and
        // carol is at the same spot in another world.
        return console("join alice world 0 0", "join bob world 10 10", "join erin world 12 -9",
                "join carol nether 0 0", "join dave world 200 0", "chat alice hello");
    }

    @Test
    void startWritesTheDefaultsAndStopSavesTheConfig() throws Exception {
        start();
        Map<String, Object> saved = new Yaml().load(Files.readString(configFile));
        assertEquals(10, saved.size());
        assertEquals(200, saved.get("normal_message_range"));
        assertEquals("&6%sender% shouted:", saved.get("shout_prefix"));
        Files.delete(configFile);
        // The "stop" line ends run's loop at once; run then calls stop, which disables the
        // plug-in.
        server.run(new BufferedReader(new StringReader("stop")));
        assertTrue(Files.exists(configFile));
    }

    @Test
    void chatReachesPlayersInRangeWithThePrefix() throws Exception {
        // Dave, exactly 200 blocks off, is left out, so the default range of 200 is exclusive.
        assertEquals(lines("alice:§r hello", "alice", "bob", "erin"), chat());
        // Another plug-in mutes the chat: nobody gets it.
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onChat(AsyncPlayerChatEvent event) {
                event.setCancelled(true);
            }
        }, null);
        // No line at all: neither the plug-in nor the server's own delivery sends a cancelled
        // message.
        assertEquals(List.of(), console("chat alice hello"));
    }

    @Test
    void chatFollowsTheRangeAndPrefixSettings() throws Exception {
        // Bob at about 14.1 gets it but erin at exactly 15 (12² + 9² = 225) does not.
        assertEquals(lines("alice:§r hello", "alice", "bob"), chat("use_circular_range: true", "normal_message_range: 15"));
        assertEquals(lines("alice:§r hello", "alice", "bob", "erin", "carol", "dave"), chat("normal_message_has_range: false"));
        assertEquals(lines("<alice> hello", "alice", "bob", "erin"), chat("use_custom_message_prefix: false"));
        assertEquals(lines("<alice> hello", "alice", "bob", "erin", "carol", "dave"),
                chat("use_custom_message_prefix: false", "normal_message_has_range: false"));
    }

    @Test
    void shoutReachesTheSendersWorld() throws Exception {
        start();
        // Dave, 5000 blocks off, still gets the shout and carol in the nether does not; the & code
        // in shout_prefix arrives as §.
        assertEquals(lines("§6alice shouted:§r hi all", "alice", "dave"), console("join alice world 0 0 shout.shout",
                "join carol nether 0 0", "join dave world 5000 0", "chat alice /shout hi all"));
    }

    @Test
    void broadcastReachesEveryone() throws Exception {
        start();
        console("join alice world 0 0 shout.broadcast", "join carol nether 0 0");
        assertEquals(lines("§calice broadcasts:§r hi", "alice", "carol"), console("chat alice /broadcast hi"));
        assertEquals(lines("§cServer broadcasts:§r hi", "alice", "carol"), console("broadcast hi"));
    }

    @Test
    void reloadReadsTheEditedFileAndRestoresRemovedKeys() throws Exception {
        start("normal_message_range: 500");
        console("join alice world 0 0", "join bob world 300 0");
        Files.writeString(configFile, "custom_message_prefix: '&e%reciever%, %sender% says'\n");
        // Until shoutreload the loaded range of 500 still holds, so bob at 300 gets it; bob joined
        // with no permissions, so /shr is refused.
        assertEquals(List.of("[bob] " + DENIED, "[alice] alice:§r hi", "[bob] alice:§r hi"), console("chat bob /shr", "chat alice hi"));
        // After the reload the range is the default 200 again, so only alice gets it, and
        // %reciever% and %sender% both become alice.
        assertEquals(List.of("[console] §aSuccessfully reloaded the Shout config", "[alice] §ealice, alice says§r hello"),
                console("shoutreload", "chat alice hello"));
        assertTrue(Files.readString(configFile).contains("normal_message_range: 200"));
    }

    @Test
    void commandsAnswerTheConsoleDenialsAndMissingWords() throws Exception {
        start();
        console("join alice world 0 0 shout.shout shout.broadcast", "join bob world 0 0");
        assertEquals(List.of("[console] §cOnly players can shout", "[bob] " + DENIED, "[bob] " + DENIED,
                "[alice] §cUsage: /shout <message>", "[alice] §cUsage: /broadcast <message>"),
                console("sh hi", "chat bob /sh hi", "chat bob /br hi", "chat alice /shout", "chat alice /br"));
    }

    @Test
    void disabledShoutsAndBroadcastsAreRefusedToPlayersOnly() throws Exception {
        start("allow_shouts: false", "allow_broadcasts: false");
        console("join alice world 0 0 shout.shout shout.broadcast");
        // The allow_ settings refuse players even with both permissions, but the console's br
        // still broadcasts.
        assertEquals(List.of("[alice] " + DENIED, "[alice] " + DENIED, "[alice] §cServer broadcasts:§r hi"),
                console("chat alice /sh hi", "chat alice /br hi", "br hi"));
    }
}
