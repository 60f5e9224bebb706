// Stands in for Bukkit's plug-in manager (SimplePluginManager) and command map: loading, enabling, events and commands.
package stubs.server.v1_17_R1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.zip.ZipEntry;

import org.bukkit.command.Command;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

/**
 * Loads plug-ins, orders them by hard dependencies, registers their commands and listeners and
 * dispatches events, with fewer checks than Bukkit's SimplePluginManager where noted below.
 */
class StubPluginManager implements PluginManager {
    private final StubServer server;
    private final JavaPluginLoader loader;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Command> commands = new ConcurrentHashMap<>();
    private final List<PluginClassLoader> classLoaders = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<HandlerList>> chains = new ConcurrentHashMap<>();
    private final AtomicLong order = new AtomicLong();

    StubPluginManager(StubServer server) {
        this.server = server;
        this.loader = new JavaPluginLoader(server);
    }

    /**
     * The stand-in plug-ins, then plugins/*.jar by name, then the extra jars and class folders, each after the
     * plug-ins named in its depend list; onLoad each.
     */
    void loadAll(File... extra) {
        for (JavaPlugin hook : StubHooks.create()) {
            PluginDescriptionFile description = new PluginDescriptionFile(hook.getClass().getSimpleName(), "1.0",
                    hook.getClass().getName());
            hook.init(server, description, new File(server.root, "plugins" + File.separator + description.getName()),
                    StubServer.class.getClassLoader());
            plugins.add(hook);
        }
        List<File> files = new ArrayList<>();
        File[] jars = new File(server.root, "plugins").listFiles(file -> file.getName().endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            files.addAll(Arrays.asList(jars));
        }
        files.addAll(Arrays.asList(extra));
        List<Plugin> loaded = new ArrayList<>();
        for (File file : files) {
            Plugin plugin = load(file);
            if (plugin != null) {
                loaded.add(plugin);
            }
        }
        List<Plugin> ordered = new ArrayList<>();
        while (!loaded.isEmpty()) {
            Plugin next = loaded.get(0);
            for (Plugin plugin : loaded) {
                // Unlike Bukkit, which refuses a plug-in with an unknown dependency or a
                // dependency cycle, here a depend name no plug-in has is simply ignored, a cycle
                // falls back to the first remaining plug-in, and softdepend and loadbefore play no
                // part.
                if (plugin.getDescription().getDepend().stream().noneMatch(name -> loaded.contains(getPlugin(name)))) {
                    next = plugin;
                    break;
                }
            }
            loaded.remove(next);
            ordered.add(next);
        }
        plugins.removeAll(ordered);
        plugins.addAll(ordered);
        for (Plugin plugin : ordered) {
            try {
                plugin.onLoad();
            } catch (Throwable t) {
                server.logger().log(Level.SEVERE, "Error occurred while loading " + plugin.getName(), t);
            }
        }
    }

    /** Reads plugin.yml from the jar or class folder and makes its main class through a plug-in class loader. */
    private Plugin load(File file) {
        try {
            PluginDescriptionFile description;
            if (file.isDirectory()) {
                try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                    description = new PluginDescriptionFile(in);
                }
            } else {
                try (JarFile jar = new JarFile(file)) {
                    ZipEntry entry = jar.getEntry("plugin.yml");
                    if (entry == null) {
                        throw new IOException("Jar does not contain plugin.yml");
                    }
                    try (InputStream in = jar.getInputStream(entry)) {
                        description = new PluginDescriptionFile(in);
                    }
                }
            }
            if (getPlugin(description.getName()) != null) {
                server.logger().warning("Ambiguous plugin name '" + description.getName() + "' in " + file);
                return null;
            }
            PluginClassLoader classLoader = new PluginClassLoader(file);
            classLoaders.add(classLoader);
            JavaPlugin plugin = Class.forName(description.getMain(), true, classLoader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            plugin.init(server, description, new File(server.root, "plugins" + File.separator + description.getName()),
                    classLoader);
            plugins.add(plugin);
            return plugin;
        } catch (Exception | LinkageError e) {
            server.logger().log(Level.SEVERE, "Could not load '" + file + "'", e);
            return null;
        }
    }

    void enableAll() {
        for (Plugin plugin : plugins) {
            enablePlugin(plugin);
        }
    }

    void disableAll() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            disablePlugin(plugins.get(i));
        }
    }

    void closeLoaders() {
        for (PluginClassLoader classLoader : classLoaders) {
            try {
                classLoader.close();
            } catch (IOException ignored) {
            }
        }
    }

    Command getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /** Registers the plug-in's commands (name, plugin:name and aliases; first come keeps a label), then enables it. */
    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        for (Command command : PluginCommandYamlParser.parse(plugin)) {
            String prefix = plugin.getName().toLowerCase(Locale.ENGLISH) + ":";
            List<String> labels = new ArrayList<>();
            labels.add(command.getName());
            labels.addAll(command.getAliases());
            for (String label : labels) {
                String key = label.toLowerCase(Locale.ENGLISH).trim();
                // Every label, including the plugin:label form, goes in with putIfAbsent, so a
                // label that is already taken keeps its first command; Bukkit's command map sets
                // the prefixed form every time.
                commands.putIfAbsent(key, command);
                commands.putIfAbsent(prefix + key, command);
            }
        }
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            loader.enablePlugin(plugin);
        } catch (Throwable t) {
            server.logger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName()
                    + " (Is it up to date?)", t);
        }
    }

    /** Runs onDisable, then drops the plug-in's tasks, services, channels and listeners. */
    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        try {
            loader.disablePlugin(plugin);
        } catch (Throwable t) {
            server.logger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(),
                    t);
        }
        server.scheduler.cancelTasks(plugin);
        server.services.unregisterAll(plugin);
        // Bukkit also unregisters the plug-in's incoming and outgoing messaging channels at this
        // point; nothing here touches channels.
        HandlerList.unregisterAll(plugin);
    }

    /** Each @EventHandler method joins the handler list of its event class (or the nearest superclass having one). */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException when the plug-in is not enabled; no such
        // check is made here, so a disabled plug-in's listeners get registered and are only
        // skipped when an event is called.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                server.logger().severe(plugin.getName() + " attempted to register an invalid EventHandler method "
                        + method + " on " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = params[0].asSubclass(Event.class);
            HandlerList list = handlerListOf(eventClass);
            if (list == null) {
                // Bukkit throws IllegalPluginAccessException for an event class without a handler
                // list; here the method is logged and skipped, and the others still register.
                server.logger().severe("Unable to find handler list for event " + eventClass.getName());
                continue;
            }
            list.register(new Handler(listener, EventExecutor.create(method, eventClass), annotation.priority(), plugin,
                    annotation.ignoreCancelled(), order.incrementAndGet()));
        }
    }

    /** Calls every handler whose event type this event is an instance of, LOWEST to MONITOR, then by registration. */
    @Override
    public void callEvent(Event event) {
        // Bukkit runs only event.getHandlers() and throws when an async event is called on the
        // main thread or a sync one off it; here the superclasses' lists are merged in and the
        // thread is never checked.
        List<HandlerList> chain = chains.computeIfAbsent(event.getClass(), type -> chainOf(event));
        RegisteredListener[] listeners;
        if (chain.size() == 1) {
            listeners = chain.get(0).getRegisteredListeners();
        } else {
            List<RegisteredListener> all = new ArrayList<>();
            for (HandlerList list : chain) {
                all.addAll(Arrays.asList(list.getRegisteredListeners()));
            }
            // Listeners not made by registerEvents count as order 0, so they come first within
            // their priority.
            all.sort(Comparator.comparingInt((RegisteredListener l) -> l.getPriority().getSlot())
                    .thenComparingLong(l -> l instanceof Handler ? ((Handler) l).order : 0));
            listeners = all.toArray(new RegisteredListener[0]);
        }
        for (RegisteredListener listener : listeners) {
            if (!listener.getPlugin().isEnabled() || !isOwn(listener.getPlugin())) {
                continue;
            }
            try {
                listener.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t.getCause() != null ? t.getCause() : t;
                server.logger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + listener.getPlugin().getDescription().getFullName() + ": " + cause, cause);
            }
        }
    }

    /** True for this server's own plug-in objects (not those of an earlier server in the same JVM). */
    private boolean isOwn(Plugin plugin) {
        for (Plugin own : plugins) {
            if (own == plugin) {
                return true;
            }
        }
        return false;
    }

    private static List<HandlerList> chainOf(Event event) {
        List<HandlerList> chain = new ArrayList<>();
        chain.add(event.getHandlers());
        for (Class<?> type = event.getClass(); type != null && Event.class.isAssignableFrom(type);
                type = type.getSuperclass()) {
            HandlerList list = declaredList(type);
            if (list != null && !chain.contains(list)) {
                chain.add(list);
            }
        }
        return chain;
    }

    private static HandlerList handlerListOf(Class<?> type) {
        for (; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            HandlerList list = declaredList(type);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static HandlerList declaredList(Class<?> type) {
        try {
            Method method = type.getDeclaredMethod("getHandlerList");
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0) {
                return null;
            }
            method.setAccessible(true);
            return (HandlerList) method.invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    /** A plug-in's classes: the server's first, then its own jar or folder, then the other plug-ins', as on Spigot. */
    private class PluginClassLoader extends URLClassLoader {
        static {
            registerAsParallelCapable();
        }

        PluginClassLoader(File file) throws MalformedURLException {
            super(new URL[] {file.toURI().toURL()}, StubServer.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwn(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : classLoaders) {
                    if (other != this) {
                        try {
                            return other.findOwn(name);
                        } catch (ClassNotFoundException ignored) {
                        }
                    }
                }
                throw e;
            }
        }

        /** A class of this plug-in's own jar or folder, defined once. */
        private Class<?> findOwn(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    /** A registered handler that remembers when it was registered. */
    static class Handler extends RegisteredListener {
        final long order;

        Handler(Listener listener, EventExecutor executor, EventPriority priority, Plugin plugin,
                boolean ignoreCancelled, long order) {
            super(listener, executor, priority, plugin, ignoreCancelled);
            this.order = order;
        }
    }
}
