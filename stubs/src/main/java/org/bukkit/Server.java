// Stand-in for a Bukkit server: loads the plug-ins in plugins/ and plays the host from a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines: "join NAME WORLD X Z [PERMISSION ...]", "chat NAME TEXT" (a leading / makes TEXT
 * a command), "stop", and any other line is a console command.
 */
public class Server {

    private record Registered(JavaPlugin plugin, Command command) {
    }

    private final File folder;
    private final PrintStream out;
    private final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Registered> commands = new HashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        console = message -> out.println("[console] " + message);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads a plug-in jar or classes folder by its plugin.yml and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        ((Map<String, Map<String, List<String>>>) description.get("commands")).forEach((name, command) -> {
            Registered registered = new Registered(plugin, new Command(name));
            commands.put(name, registered);
            command.getOrDefault("aliases", List.of()).forEach(alias -> commands.put(alias, registered));
        });
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Reads console lines until "stop" or the end of input, then disables the plug-ins. */
    public void run(BufferedReader in) throws Exception {
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            console(line);
        }
        stop();
    }

    public void console(String line) throws Exception {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join")) {
            String[] join = line.split(" ");
            Set<String> permissions = Set.of(Arrays.copyOfRange(join, 5, join.length));
            players.put(join[1], new Player(join[1], new World(join[2]), new Location(Integer.parseInt(join[3]), Integer.parseInt(join[4])), permissions, out));
        } else if (words[0].equals("chat") && words[2].startsWith("/")) {
            command(players.get(words[1]), words[2].substring(1));
        } else if (words[0].equals("chat")) {
            Player player = players.get(words[1]);
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[2], new LinkedHashSet<>(players.values()));
            // Handlers run synchronously on the caller's thread here, while Bukkit usually fires
            // this event off the main thread.
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                // The "<name> message" text is fixed here; Bukkit builds it from the event's
                // format string, which this stub lacks.
                event.getRecipients().forEach(reciever -> reciever.sendMessage("<" + player.getName() + "> " + event.getMessage()));
            }
        } else {
            command(console, line);
        }
    }

    private void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Registered registered = commands.get(words[0].toLowerCase());
        if (registered == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            // The return value of onCommand is ignored and no plugin.yml permission is checked
            // here, whereas Bukkit sends the command's usage on false and refuses senders lacking
            // the declared permission.
            registered.plugin().onCommand(sender, registered.command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
