/*
 * Stand-in for the Minecraft server (see README), not part of the plugin. It loads one plugin jar
 * or class folder as a server does, dispatches its commands and events, runs its scheduler, and
 * takes console commands from standard input, one a line: join, op, perm, lw ..., as, tab, chat,
 * hold, block, die, click, close, inv and stop.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Acts at once as Bukkit's server, plugin manager, scheduler and console sender, but unlike a real
 * server it has no tick loop: tasks queued for the main thread run only after a plugin loads,
 * after each console line and at stop.
 */
public final class StandinServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {

    private final File root;
    private final PrintStream out;
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<EventCall> handlers = new ArrayList<>();
    private final Queue<Runnable> mainQueue = new ConcurrentLinkedQueue<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    private final World world = new World() {
        @Override
        public String getName() {
            return "world";
        }

        @Override
        public Block getBlockAt(int x, int y, int z) {
            String key = x + " " + y + " " + z;
            return new Block() {
                @Override
                public Material getType() {
                    return blocks.getOrDefault(key, Material.AIR);
                }

                @Override
                public void setType(Material type) {
                    blocks.put(key, type);
                }
            };
        }
    };

    /** root holds plugins/NAME/, the data folders; every line the server prints goes to out. */
    public StandinServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);

        Logger rootLogger = Logger.getLogger("");
        for (Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        rootLogger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    synchronized (out) {
                        record.getThrown().printStackTrace(out);
                    }
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        int first = args.length > 1 && args[0].equals("--root") ? 2 : 0;
        StandinServer server = new StandinServer(new File(first == 2 ? args[1] : "."), out);

        for (String plugin : Arrays.copyOfRange(args, first, args.length)) {
            server.load(new File(plugin));
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                out.println("> " + line);
                server.run(line);
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Loads a plugin jar or class folder: plugin.yml, main class, data folder, commands, onEnable. */
    public JavaPlugin load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration yml = new YamlConfiguration();
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        PluginDescriptionFile description = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"), yml.getString("main"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(yml.getString("main"), true, loader).getDeclaredConstructor().newInstance();
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class);
        init.setAccessible(true);
        init.invoke(plugin, this, description, new File(root, "plugins/" + description.getName()));

        Constructor<PluginCommand> newCommand = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        newCommand.setAccessible(true);
        ConfigurationSection section = yml.getConfigurationSection("commands");
        for (String name : section == null ? Set.<String>of() : section.getKeys(false)) {
            PluginCommand command = newCommand.newInstance(name, plugin);
            commands.put(name.toLowerCase(), command);
            List<String> aliases = new ArrayList<>(yml.getStringList("commands." + name + ".aliases"));
            if (aliases.isEmpty() && yml.getString("commands." + name + ".aliases") != null) {
                aliases.add(yml.getString("commands." + name + ".aliases"));
            }
            aliases.forEach(alias -> commands.put(alias.toLowerCase(), command));
        }

        print("[INFO] [" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
        plugins.add(plugin);
        setEnabled(plugin, true);
        runMainTasks();
        return plugin;
    }

    /** Waits for the async tasks, runs what they queued, then disables the plugins. */
    public void stop() throws Exception {
        async.shutdown();
        async.awaitTermination(60, TimeUnit.SECONDS);
        runMainTasks();
        for (JavaPlugin plugin : plugins) {
            print("[INFO] [" + plugin.getName() + "] Disabling " + plugin.getName());
            setEnabled(plugin, false);
        }
    }

    private static void setEnabled(JavaPlugin plugin, boolean enabled) throws Exception {
        Method setEnabled = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        setEnabled.setAccessible(true);
        setEnabled.invoke(plugin, enabled);
    }

    /** Runs one console line, then the tasks it queued for the main thread. */
    public void run(String line) {
        line = line.stripLeading();
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> players.put(words[1], new StandinPlayer(words[1]));
                case "op" -> player(words[1]).op = true;
                case "perm" -> player(words[1]).permissions.add(words[2]);
                case "as" -> dispatch(player(words[1]), rest(line, 2));
                case "tab" -> tab(player(words[1]), rest(line, 2));
                case "chat" -> chat(player(words[1]), rest(line, 2));
                case "hold" -> hold(player(words[1]), Material.valueOf(words[2].toUpperCase()), rest(line, 3));
                case "block" -> world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]))
                        .setType(Material.valueOf(words[4].toUpperCase()));
                case "die" -> die(player(words[1]), words);
                case "click" -> fire(new InventoryClickEvent(player(words[1]).getOpenInventory(), Integer.parseInt(words[2]),
                        words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT));
                case "close" -> player(words[1]).closeInventory();
                case "inv" -> inv(player(words[1]));
                default -> dispatch(this, line);
            }
        } catch (RuntimeException ex) {
            print("Error: " + ex);
        }
        runMainTasks();
    }

    private static String rest(String line, int skip) {
        String[] parts = line.split(" ", skip + 1);
        return parts.length > skip ? parts[skip] : "";
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name);
        }
        return player;
    }

    private void runMainTasks() {
        Runnable task;
        while ((task = mainQueue.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException ex) {
                report("a task", ex);
            }
        }
    }

    private void report(String what, Throwable ex) {
        synchronized (out) {
            out.println("[SEVERE] Error in " + what + ": " + ex);
            ex.printStackTrace(out);
        }
    }

    private void print(String line) {
        synchronized (out) {
            out.println(line);
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException ex) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            report("command " + commandLine, ex);
        }
    }

    private void tab(StandinPlayer player, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        List<String> completions = command == null ? List.of()
                : command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        print("[tab to " + player.getName() + "] " + String.join(", ", completions));
    }

    private void chat(StandinPlayer player, String text) {
        // Bukkit fires this chat event off the main thread, but here it runs synchronously on the
        // thread that reads the console.
        if (!fire(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
            broadcastMessage("<" + player.getName() + "> " + text);
        }
    }

    private void hold(StandinPlayer player, Material material, String name) {
        ItemStack item = new ItemStack(material);
        if (!name.isEmpty()) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        player.inventory.setItemInMainHand(item);
    }

    /** die NAME CAUSE [by ENTITY_TYPE|PLAYER [from ENTITY_TYPE|PLAYER]] */
    private void die(StandinPlayer player, String[] words) {
        DamageCause cause = DamageCause.valueOf(words[2].toUpperCase());
        Entity source = words.length > 6 && words[5].equals("from") ? entity(words[6], null, player) : null;
        Entity damager = words.length > 4 && words[3].equals("by") ? entity(words[4], source, player) : null;

        player.lastDamage = damager == null
                ? new EntityDamageEvent(cause)
                : new EntityDamageByEntityEvent(damager, cause);
        player.killer = damager instanceof Player killer ? killer : source instanceof Player killer ? killer : null;

        PlayerDeathEvent event = fire(new PlayerDeathEvent(player, player.getName() + " died"));
        if (event.getDeathMessage() != null && !event.getDeathMessage().isEmpty()) {
            broadcastMessage(event.getDeathMessage());
        }
    }

    /** An online player by name, or a new mob or projectile of that type with its shooter or source. */
    private Entity entity(String token, Entity source, StandinPlayer near) {
        if (players.containsKey(token)) {
            return players.get(token);
        }
        EntityType type = EntityType.valueOf(token.toUpperCase());
        UUID uuid = UUID.randomUUID();
        Location location = near.getLocation();
        return (Entity) Proxy.newProxyInstance(type.getEntityClass().getClassLoader(), new Class<?>[] {type.getEntityClass()},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getType" -> type;
                    case "getUniqueId" -> uuid;
                    case "getLocation" -> location.clone();
                    case "getHealth" -> 20.0;
                    case "getShooter", "getSource" -> source;
                    case "getName", "toString" -> type.name();
                    case "equals" -> args[0] == proxy;
                    case "hasPermission" -> false;
                    case "hashCode" -> uuid.hashCode();
                    default -> null;
                });
    }

    private void inv(StandinPlayer player) {
        InventoryView view = player.getOpenInventory();
        print(view.getTitle());
        Inventory top = view.getTopInventory();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getType().isAir()) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            String name = meta.hasDisplayName() ? meta.getDisplayName() : "";
            if (!name.equals(" ")) {
                List<String> lore = meta.getLore() == null ? List.of() : meta.getLore();
                print("  " + slot + " " + item.getType() + " " + name + (lore.isEmpty() ? "" : " | " + String.join(" | ", lore)));
            }
        }
    }

    /** Calls each @EventHandler whose parameter fits, in registration order. */
    public <T> T fire(T event) {
        // Unlike Bukkit, handlers are not sorted by EventPriority and ignoreCancelled is not
        // honoured, so a cancelled event still reaches later handlers.
        for (EventCall call : new ArrayList<>(handlers)) {
            if (call.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    call.method().invoke(call.listener(), event);
                } catch (InvocationTargetException ex) {
                    report(event.getClass().getSimpleName(), ex.getCause());
                } catch (IllegalAccessException ex) {
                    report(event.getClass().getSimpleName(), ex);
                }
            }
        }
        return event;
    }

    private record EventCall(Listener listener, Method method) {
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored here, while Bukkit checks that the plugin is enabled and
        // also finds non-public declared handler methods; getMethods sees only public ones.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new EventCall(listener, method));
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Bukkit runs this on a later server tick, but here it waits in mainQueue until the next
        // runMainTasks call, and the returned task carries no id and offers no way to cancel it.
        mainQueue.add(task);
        return new BukkitTask() {
        };
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                report("an async task", ex);
            }
        });
        return new BukkitTask() {
        };
    }

    @Override
    public String getName() {
        return "Standin";
    }

    @Override
    public String getVersion() {
        return "standin (MC: 1.21.1)";
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed at false, where Bukkit reads online mode from the server settings.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return this;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner argument is ignored, and the size is not checked to be a multiple of 9 between
        // 9 and 54 as Bukkit requires.
        return new StandinInventory(size, title);
    }

    @Override
    public int broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        print(message);
        return players.size();
    }

    @Override
    public void sendMessage(String message) {
        print(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    private static final class StandinInventory implements PlayerInventory {

        private final ItemStack[] items;
        private final String title;

        private StandinInventory(int size, String title) {
            this.items = new ItemStack[size];
            this.title = title;
        }

        @Override
        public int getSize() {
            return items.length;
        }

        @Override
        public ItemStack getItem(int index) {
            return items[index];
        }

        @Override
        public void setItem(int index, ItemStack item) {
            items[index] = item;
        }

        @Override
        public ItemStack getItemInMainHand() {
            // Bukkit reads the selected hotbar slot, but here the main hand is always slot 0, and
            // an empty hand yields a new AIR stack.
            return items[0] == null ? new ItemStack(Material.AIR) : items[0];
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            items[0] = item;
        }
    }

    private record View(StandinInventory top, StandinPlayer player) implements InventoryView {

        @Override
        public Inventory getTopInventory() {
            return top;
        }

        @Override
        public StandinPlayer getPlayer() {
            return player;
        }

        @Override
        public String getTitle() {
            return top.title;
        }
    }

    private final class StandinPlayer implements Player {

        private final String name;
        private final UUID uuid;
        private final Set<String> permissions = new HashSet<>();
        private final Location location = new Location(world, 0, 64, 0);
        private final StandinInventory inventory = new StandinInventory(41, "Inventory");
        private final View crafting = new View(new StandinInventory(5, "Crafting"), this);
        private View view = crafting;
        private boolean op;
        private EntityDamageEvent lastDamage;
        private Player killer;

        private StandinPlayer(String name) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void sendMessage(String message) {
            print("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            // Only op status and explicitly granted nodes count, whereas Bukkit also applies the
            // default declared for a permission in plugin.yml and inherited child permissions.
            return op || permissions.contains(node);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public EntityType getType() {
            return EntityType.PLAYER;
        }

        @Override
        public String getCustomName() {
            return null;
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public UUID getUniqueId() {
            return uuid;
        }

        @Override
        public EntityDamageEvent getLastDamageCause() {
            return lastDamage;
        }

        @Override
        public double getHealth() {
            // Fixed at 20.0 whatever damage or death has happened.
            return 20.0;
        }

        @Override
        public Player getKiller() {
            return killer;
        }

        @Override
        public PlayerInventory getInventory() {
            return inventory;
        }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            closeInventory();
            view = new View((StandinInventory) inventory, this);
            return view;
        }

        @Override
        public void closeInventory() {
            if (view != crafting) {
                fire(new InventoryCloseEvent(view));
                view = crafting;
            }
        }

        @Override
        public InventoryView getOpenInventory() {
            return view;
        }

        @Override
        public boolean isOnline() {
            return players.get(name) == this;
        }

        @Override
        public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            // The fade times are ignored, and the title and subtitle are only printed.
            print("[title to " + name + "] " + title + " | " + subtitle);
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            // The location is ignored, and the sound is printed with its volume and pitch rather
            // than played.
            print("[sound to " + name + "] " + sound + " " + volume + " " + pitch);
        }
    }
}
