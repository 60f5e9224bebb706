/*
 * Static helpers shared across the plugin for chat colouring, player lookup, sounds, titles,
 * action-bar progress bars, spawn teleports, proxy transfers and scheduling. Sound strings are
 * split by getBefore and getAfter into a name and a pitch before XSound resolves them. Titles and
 * respawns choose between the Bukkit API and reflective packets depending on Dragons.getVersion()
 * and the server package. The six scheduling helpers each wrap a Consumer in a BukkitRunnable
 * registered to the Dragons instance, and runOptimizedSyncLater chains two of them to go from an
 * async delay back to the main thread.
 */
package com.sytaro.dragons.util;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.ServerVersion;
import com.cryptomorin.xseries.XSound;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.game.IGame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Util {

    /**
     * Turns ampersand codes into Bukkit colour codes, so "&cHi" comes back as red text.
     */
    public static String colorString(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }

    /**
     * Scans online players with a case-insensitive name match; the first hit wins, and null means
     * nobody online has that name, so callers must check for null.
     */
    public static Player find(String playerName) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().equalsIgnoreCase(playerName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Builds a new list with a literal, non-regex substitution on each entry and leaves the input
     * untouched; ["Hi %p"] with target "%p" and replacement "Bob" gives ["Hi Bob"].
     */
    public static List<String> replaceAll(List<String> list, String target, String replacement) {
        List<String> replaced = new ArrayList<>();
        for (String s : list) {
            replaced.add(s.replace(target, replacement));
        }
        return replaced;
    }

    public static void setDamage(ItemStack item, int dmg) {
        // The damage is set on the item's meta. Any failure in the reflective call falls back to
        // the legacy durability setter.
        try {
            Class<?> clazz = Class.forName("org.bukkit.inventory.meta.Damageable");
            ItemMeta meta = item.getItemMeta();
            // Besides a missing Damageable class, this call also throws when the meta does not
            // implement that interface, which lands in the durability fallback too.
            clazz.getMethod("setDamage", int.class).invoke(meta, dmg);
            item.setItemMeta(meta);
        } catch (Exception e) {
            item.setDurability((short) dmg);
        }
    }

    /**
     * Builds a BungeeCord plugin message: the Connect subchannel, then the target server name,
     * both written with writeUTF as length-prefixed strings.
     */
    public static void connect(Player player, String server) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        try {
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The payload order must stay Connect followed by the server name, because the proxy reads
        // the subchannel first.
        player.sendPluginMessage(Dragons.get(), "BungeeCord", b.toByteArray());
    }

    /**
     * Matches any block whose material name contains SIGN, standing or wall alike; the state check
     * also accepts sign blocks whose material name lacks that text.
     */
    public static boolean isWallSign(Block block) {
        if (block.getType().toString().contains("SIGN")) return true;
        return block.getState() instanceof Sign;
    }

    /**
     * Concatenates fifteen randomly chosen colour codes, giving text that displays as nothing but
     * usually differs from one call to the next.
     */
    public static String createSpacer() {
        String spacer = "";
        for (int i = 0; i < 15; i++)
            spacer = add(spacer);
        return spacer;
    }

    private static String add(String spacer) {
        // nextInt(7) + 1 yields 1 to 7, so index 0 of ChatColor.values() is never picked and the
        // index always stays inside the enum.
        int rand = new Random().nextInt(7) + 1;
        return spacer + ChatColor.values()[rand];
    }

    /**
     * Returns the text after the first occurrence of delims: ("STEP:1.5", ":") gives "1.5", and a
     * missing delimiter gives "". Empty text returns itself, and empty delims matches at 0, so the
     * whole text comes back.
     */
    public static String getAfter(String text, String delims) {
        if (text.isEmpty()) {
            return text;
        } else if (delims == null) {
            return "";
        } else {
            int pos = text.indexOf(delims);
            return pos == -1 ? "" : text.substring(pos + delims.length());
        }
    }

    /**
     * Mirrors getAfter: ("STEP:1.5", ":") gives "STEP", a missing delimiter returns the whole
     * text, and empty delims returns "". Empty text or null delims returns the text unchanged.
     */
    public static String getBefore(String text, String delims) {
        if (!text.isEmpty() && delims != null) {
            if (delims.isEmpty()) {
                return "";
            } else {
                int pos = text.indexOf(delims);
                return pos == -1 ? text : text.substring(0, pos);
            }
        } else {
            return text;
        }
    }

    /**
     * Sound strings take the form name:pitch. Unknown names fall back to UI_BUTTON_CLICK and
     * volume is fixed at 1. A string with no number after a colon makes Float.parseFloat throw
     * NumberFormatException.
     */
    public static void playSound(Player p, String sound) {
        String name = getBefore(sound, ":");
        String pitch = getAfter(sound, ":");
        p.playSound(p.getLocation(), XSound.matchXSound(name).orElse(XSound.UI_BUTTON_CLICK).parseSound(), 1, Float.parseFloat(pitch));
    }

    /**
     * Uses the same name:pitch format as the player variant, but plays the sound in the location's
     * world rather than to a single player.
     */
    public static void playSound(Location location, String sound) {
        String name = getBefore(sound, ":");
        String pitch = getAfter(sound, ":");
        location.getWorld().playSound(location, XSound.matchXSound(name).orElse(XSound.UI_BUTTON_CLICK).parseSound(), 1,
                Float.parseFloat(pitch));
    }

    /**
     * Plays the sound to each GamePlayer at that player's own position; the name is matched and
     * the pitch parsed again on every pass of the loop.
     */
    public static void playGameSound(IGame game, String sound) {
        String name = getBefore(sound, ":");
        String pitch = getAfter(sound, ":");
        for (GamePlayer everyone : game.getPlayers()) {
            everyone.getP().playSound(everyone.getP().getLocation(),
                    XSound.matchXSound(name).orElse(XSound.UI_BUTTON_CLICK).parseSound(), 1, Float.parseFloat(pitch));
        }
    }

    /**
     * Fills each configured stats line with the player's counters and sends it. The placeholders
     * are given to replaceAll as regex patterns, but they contain no special characters, so they
     * match literally.
     */
    public static void sendStats(GamePlayer player) {
        Dragons.get().getMessages().playerStats.forEach(line -> {
            // Colour codes are translated during the first three replacements; the later
            // substitutions insert only digits, so no further colour pass follows them.
            line = colorString(line.replaceAll("%dragons_wins%", Integer.toString(player.getDragonsWins())));
            line = colorString(line.replaceAll("%dragons_gamesPlayed%",
                    Integer.toString(player.getDragonsGamesPlayed())));
            line = colorString(line.replaceAll("%dragons_losses%", Integer.toString(player.getDragonsLosses())));
            line = line.replaceAll("%dragonEscape_wins%", Integer.toString(player.getDragonEscapeWins()));
            line = line.replaceAll("%dragonEscape_gamesPlayed%",
                    Integer.toString(player.getDragonEscapeGamesPlayed()));
            line = line.replaceAll("%dragonEscape_losses%", Integer.toString(player.getDragonEscapeLosses()));
            // Double.toString always prints a decimal part, so a balance of 10 shows as 10.0.
            line = line.replaceAll("%balance%", Double.toString(player.getMoney()));
            player.getP().sendMessage(line);
        });
    }

    /**
     * Parses the configured spawn option as JSON and teleports the player there; a parse failure
     * only warns the player, and obj stays null for the next step.
     */
    public static void sendToSpawn(Player player) {
        JSONObject obj = null;
        try {
            JSONParser parser = new JSONParser();
            obj = (JSONObject) parser
                    .parse(Dragons.get().getOptions().spawn);
        } catch (ParseException e) {
            player.sendMessage(colorString("&c&lNo spawn found! Set global spawn using &6/dragons setgspawn&c&l."));
        }
        // Any exception while building the location or teleporting sends the player to the spawn
        // of the first world Bukkit lists.
        try {
            player.teleport(LocationUtils.getLocation(obj, true));
        } catch (Exception e) {
            player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
        }
    }
    
    /***
     * Runs the task on the main thread after the given delay
     * @param seconds How many seconds should wait
     * @param task Task to be run
     */
    public void runOptimizedSyncLater(long seconds, final Runnable task) {
     // The delay is in ticks at twenty per second, so seconds = 3 waits 60 ticks on an async
     // thread before task is queued on the main thread; task therefore runs one scheduler hop
     // after the delay ends.
     async(asyncTask -> {
      // Wait the next tick
      sync(syncTask -> task.run());
     }, seconds * 20);
    }
    
    /**
     * Runs the consumer once off the main thread as soon as possible. The consumer receives its
     * own BukkitRunnable so it can cancel itself, and the returned handle lets callers cancel it.
     */
    public static BukkitRunnable async(Consumer<BukkitRunnable> runnable) {
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                runnable.accept(this);
            }
        };
        // requireNonNull throws a NullPointerException at once if no plugin instance is available,
        // instead of handing null to the scheduler.
        task.runTaskAsynchronously(Objects.requireNonNull(Dragons.get()));
        return task;
    }

    /**
     * Main-thread variant that runs on the next tick; unlike the other helpers it returns nothing,
     * so callers cannot cancel it from outside.
     */
    public static void sync(Consumer<BukkitRunnable> runnable) {
        new BukkitRunnable() {
            @Override
            public void run() {
                runnable.accept(this);
            }
        }.runTask(Objects.requireNonNull(Dragons.get()));
    }

    /**
     * The delay counts server ticks, so 20 waits about one second before the task runs
     * asynchronously.
     */
    public static BukkitRunnable async(Consumer<BukkitRunnable> runnable, long delay) {
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                runnable.accept(this);
            }
        };
        task.runTaskLaterAsynchronously(Objects.requireNonNull(Dragons.get()), delay);
        return task;
    }

    /**
     * Main-thread counterpart of the delayed async helper, for work that uses the Bukkit API after
     * a delay.
     */
    public static BukkitRunnable sync(Consumer<BukkitRunnable> runnable, long delay) {
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                runnable.accept(this);
            }
        };
        task.runTaskLater(Objects.requireNonNull(Dragons.get()), delay);
        return task;
    }

    /**
     * Repeats every repeat ticks after an initial delay until the consumer cancels the runnable it
     * receives or the caller cancels the returned task; (0, 20) fires at once and then about every
     * second.
     */
    public static BukkitRunnable sync(Consumer<BukkitRunnable> runnable, long delay, long repeat) {
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                runnable.accept(this);
            }
        };
        task.runTaskTimer(Objects.requireNonNull(Dragons.get()), delay, repeat);
        return task;
    }

    /**
     * Repeating async variant; like the other async helpers, its body runs off the main thread, so
     * main-thread Bukkit work should be passed on through sync.
     */
    public static BukkitRunnable async(Consumer<BukkitRunnable> runnable, long delay, long repeat) {
        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                runnable.accept(this);
            }
        };

        task.runTaskTimerAsynchronously(Objects.requireNonNull(Dragons.get()), delay, repeat);
        return task;
    }

    /**
     * On VERSION_17 the Bukkit title API is used directly. On other versions each text goes out as
     * reflective PacketPlayOutTitle packets, preceded by a TIMES packet that carries fadeIn, stay
     * and fadeOut in ticks. %player% becomes the display name, and any reflective failure is
     * printed and stops further sending.
     */
    public static void sendTitle(Player player, Integer fadeIn, Integer stay, Integer fadeOut, String title,
                                 String subtitle) {
        if (Dragons.getVersion() == ServerVersion.VERSION_17) {
            player.sendTitle(colorString(title).replace("%player%", player.getDisplayName()),
                    colorString(subtitle).replace("%player%", player.getDisplayName()), fadeIn, stay, fadeOut);
        } else {
            try {
                Object action;
                Object chatTitle;
                Object chatSubtitle;
                Constructor packetConstructor;
                Object titlePacket;
                Object subtitlePacket;
                if (title != null) {
                    title = ChatColor.translateAlternateColorCodes('&', title);
                    title = title.replaceAll("%player%", player.getDisplayName());
                    // getDeclaredClasses()[0] is used as the title action enum, and its TIMES
                    // constant carries the fade and stay durations for the packets that follow.
                    action = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getDeclaredClasses()[0].getField("TIMES")
                            .get(null);
                    // The static a(String) of the nested class turns a JSON string such as
                    // {"text":"Hello"} into a chat component.
                    chatTitle = ReflectionUtils.getMinecraftClass("IChatBaseComponent").getDeclaredClasses()[0]
                            .getMethod("a", new Class[]{String.class}).invoke(null, new Object[]{"{\"text\":\"" +
                                    title + "\"}"});
                    packetConstructor = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getConstructor(
                            new Class[]{ReflectionUtils.getMinecraftClass("PacketPlayOutTitle")
                                    .getDeclaredClasses()[0], ReflectionUtils.getMinecraftClass("IChatBaseComponent"),
                                    Integer.TYPE, Integer.TYPE, Integer.TYPE});
                    titlePacket = packetConstructor
                            .newInstance(new Object[]{action, chatTitle, fadeIn, stay, fadeOut});
                    sendPacket(player, titlePacket);
                    // The TITLE packet uses the two-argument constructor because the timings were
                    // already sent in the TIMES packet.
                    action = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getDeclaredClasses()[0]
                            .getField("TITLE").get(null);
                    chatTitle = ReflectionUtils.getMinecraftClass("IChatBaseComponent").getDeclaredClasses()[0]
                            .getMethod("a", new Class[]{String.class}).invoke(null, new Object[]{"{\"text\":\"" +
                                    title + "\"}"});
                    packetConstructor = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getConstructor(
                            new Class[]{ReflectionUtils.getMinecraftClass("PacketPlayOutTitle")
                                    .getDeclaredClasses()[0], ReflectionUtils.getMinecraftClass("IChatBaseComponent")});
                    titlePacket = packetConstructor.newInstance(new Object[]{action, chatTitle});
                    sendPacket(player, titlePacket);
                }
                // The subtitle branch repeats the TIMES step and then sends a SUBTITLE packet
                // built with the five-argument constructor.
                if (subtitle != null) {
                    subtitle = ChatColor.translateAlternateColorCodes('&', subtitle);
                    subtitle = subtitle.replaceAll("%player%", player.getDisplayName());
                    action = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getDeclaredClasses()[0].getField("TIMES")
                            .get(null);
                    chatTitle = ReflectionUtils.getMinecraftClass("IChatBaseComponent").getDeclaredClasses()[0]
                            .getMethod("a", new Class[]{String.class}).invoke(null, new Object[]{"{\"text\":\"" +
                                    title + "\"}"});
                    packetConstructor = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getConstructor(
                            new Class[]{ReflectionUtils.getMinecraftClass("PacketPlayOutTitle")
                                    .getDeclaredClasses()[0], ReflectionUtils.getMinecraftClass("IChatBaseComponent"),
                                    Integer.TYPE, Integer.TYPE, Integer.TYPE});
                    titlePacket = packetConstructor
                            .newInstance(new Object[]{action, chatTitle, fadeIn, stay, fadeOut});
                    sendPacket(player, titlePacket);
                    action = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle").getDeclaredClasses()[0].getField("SUBTITLE")
                            .get(null);
                    chatSubtitle = ReflectionUtils.getMinecraftClass("IChatBaseComponent").getDeclaredClasses()[0]
                            .getMethod("a", new Class[]{String.class})
                            .invoke(null, new Object[]{"{\"text\":\"" + subtitle + "\"}"});
                    packetConstructor = ReflectionUtils.getMinecraftClass("PacketPlayOutTitle")
                            .getConstructor(new Class[]{ReflectionUtils.getMinecraftClass("PacketPlayOutTitle")
                                    .getDeclaredClasses()[0], ReflectionUtils.getMinecraftClass("IChatBaseComponent"),
                                    Integer.TYPE, Integer.TYPE, Integer.TYPE});
                    subtitlePacket = packetConstructor
                            .newInstance(new Object[]{action, chatSubtitle, fadeIn, stay, fadeOut});
                    sendPacket(player, subtitlePacket);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes empty strings rather than null, so both text branches still run and send blank text
     * with zero timings.
     */
    public static void clearTitle(Player player) {
        sendTitle(player, 0, 0, 0, "", "");
    }

    /**
     * Uses fixed timings in ticks: 10 to fade in, 23 to stay and 4 to fade out.
     */
    public static void sendFormatted(Player player, String title, String subtitle) {
        sendTitle(player, 10, 23, 4, title, subtitle);
    }

    /**
     * Reaches the server-side player through getHandle, reads its playerConnection field, and
     * calls sendPacket with the version's Packet class as the parameter type; a failure at any
     * step is printed and the packet is dropped.
     */
    public static void sendPacket(Player player, Object packet) {
        try {
            Object handle = player.getClass().getMethod("getHandle", new Class[0]).invoke(player);
            Object playerConnection = handle.getClass().getField("playerConnection").get(handle);
            playerConnection.getClass()
                    .getMethod("sendPacket", new Class[]{ReflectionUtils.getMinecraftClass("Packet")}).invoke(playerConnection
                    , new Object[]{packet});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reflective respawn runs only when no org.spigotmc package is loaded and the version is
     * not VERSION_17; every other case calls the Spigot respawn API.
     */
    public static void respawnPlayer(Player player) {
        if (Package.getPackage("org.spigotmc") == null && Dragons.getVersion() != ServerVersion.VERSION_17) {
            try {
                // The CraftBukkit package name has its dots turned into commas and is split, and
                // segment 3 is kept, so org.bukkit.craftbukkit.X yields net.minecraft.server.X.
                String version = "net.minecraft.server." + Bukkit.getServer().getClass().getPackage().getName()
                        .replace(".", ",").split(",")[3];
                Constructor[] clientCommandConstructors = Class.forName(version + "." + "PacketPlayInClientCommand")
                        .getConstructors();
                // The first constant of EnumClientCommand is sent as the client command.
                Object enumClientCommandObj = Class.forName(version + "." +
                        "EnumClientCommand").getEnumConstants()[0];

                // Looks for the constructor that takes exactly that enum; if none matches, the
                // loop ends and nothing is sent.
                for (Constructor constructor : clientCommandConstructors) {
                    Class[] parameters = constructor.getParameterTypes();
                    if (parameters.length == 1 && parameters[0] == enumClientCommandObj.getClass()) {
                        Object clientCommand = Class.forName(version + "." + "PacketPlayInClientCommand")
                                .getConstructor(parameters).newInstance(new Object[]{enumClientCommandObj});
                        sendPacket(player, clientCommand);
                        return;
                    }
                }
            } catch (ClassNotFoundException | InvocationTargetException | IllegalAccessException
                    | IllegalAccessError | InstantiationException | NoSuchMethodException e) {
                // Reflection failures end the attempt without printing a stack trace, so a failed
                // respawn leaves nothing in the log.
                return;
            }
        } else {
            player.spigot().respawn();
        }

    }

    /**
     * Returns a new list with ampersand codes translated in each entry; the input list is left as
     * it was.
     */
    public static List<String> colorList(List<String> msg) {
        List<String> list = new ArrayList<>();
        for (String s : msg) {
            list.add(ChatColor.translateAlternateColorCodes('&', s));
        }

        return list;
    }

    /**
     * Draws a 24-segment bar with segments before the progress point in green and the rest in red,
     * then sends it to the action bar of each listed player.
     */
    public static void displayProgress(String progressName, double progress, String additional, boolean inverted,
                                       Player... players) {
        if (inverted) {
            // Inverting maps 0.25 to 0.75, which moves the switch to red from segment 6 to segment
            // 18.
            progress = 1.0D - progress;
        }

        int maxProgress = 24;
        String progressString = ChatColor.GREEN + "";
        boolean reachedPoint = false;

        for (int i = 0; i < maxProgress; ++i) {
            // The colour changes at the first i where i/24 >= progress. A progress of 0.5 switches
            // at i = 12, giving 12 green and 12 red segments. A progress of 0 makes every segment
            // red. A progress of 1 or more never switches, because 23/24 < 1, so every segment
            // stays green.
            if (!reachedPoint && (float) i / (float) maxProgress >= progress) {
                progressString = progressString + ChatColor.RED;
                reachedPoint = true;
            }

            progressString = progressString + "▌";
        }

        // A null name or null extra text is left out together with its RESET code and separating
        // space.
        String progressBar = (progressName == null ? "" : progressName + ChatColor.RESET + " ") + progressString +
                (additional == null ? "" : ChatColor.RESET + " " + additional);
        sendActionBar(progressBar, players);
    }

    /**
     * Hands each player to the plugin's action-bar sender; empty varargs sends nothing.
     */
    public static void sendActionBar(String message, Player... players) {
        for (Player player : players) {
            Dragons.getActionBar().send(player, message);
        }

    }
}
