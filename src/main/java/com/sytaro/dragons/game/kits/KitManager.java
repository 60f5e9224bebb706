/*
 * Loads the kits under the Kits section of kits.yml into a name-keyed map, shows them in a chest
 * menu and handles clicks there to select or buy kits. The constructor reads the data-folder file,
 * falls back to the jar's bundled copy, and builds one Kit per key through load. reload either
 * saves the in-memory config or re-reads the file, then rebuilds every Kit. buildInventory puts
 * each display item at its slot, and onInventoryHandler finds the menu by its coloured title and
 * matches the raw clicked slot against kit slots, recording ownership and selection on GamePlayer.
 */
package com.sytaro.dragons.game.kits;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.util.ItemFactory;
import com.sytaro.dragons.util.Util;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class KitManager implements Listener {

    private Map<String, Kit> kits;
    // Config file
    private YamlConfiguration config = null;
    private File configFile;

    public KitManager() {
        kits = Maps.newHashMap();
        Reader defConfigStream = null;
        try {
            // A missing file makes FileInputStream throw FileNotFoundException, an IOException,
            // which sends control to the jar fallback.
            defConfigStream = new InputStreamReader(
                    new FileInputStream(Dragons.get().getDataFolder() + File.separator + "kits.yml"),
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Without kits.yml in the data folder, the kits come from the copy in the jar.
            defConfigStream = new InputStreamReader(Dragons.get().getResource("kits.yml"), StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        // Whichever stream opened is loaded; saves still go to configFile, so saving after the
        // fallback writes the bundled values into the data folder.
        config = YamlConfiguration.loadConfiguration(defConfigStream);

        configFile = new File(Dragons.get().getDataFolder() + File.separator + "kits.yml");
        // There must be a Kits section, since getConfigurationSection returns null without one;
        // each key becomes a Kit's name.
        config.getConfigurationSection("Kits").getKeys(false).stream().forEach((k) -> {
            load(new Kit(k));
        });

        try {
            // Closed only after loadConfiguration has read it all; a failed close is ignored.
            defConfigStream.close();
        } catch (IOException e) {
        }
    }

    /**
     * This method will save the values of the configuration file
     */
    // Simply save the config
    public boolean saveConfig() {
        // On a write failure the trace is printed and false returned, and the in-memory config is
        // left as it was.
        try {
            config.save(configFile);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A second kit under the same key replaces the first.
     */
    public void addKit(String name, Kit kit) {
        this.kits.put(name, kit);
    }

    public Kit getKit(String name) {
        // Scans the values instead of using the map key so the match ignores case; for example
        // "archer" finds a kit named Archer. Returns null when nothing matches.
        return kits.values().stream().filter((Kit k) -> (name.equalsIgnoreCase(k.getName()))).findAny().orElse(null);
    }

    public YamlConfiguration getConfig() {
        return config;
    }

    private void load(Kit kit) {
        // Every property is read from Kits.<name>.<key>; missing numbers come back as 0 and a
        // missing boolean as false.
        kit.setPermissionValue(config.getBoolean("Kits." + kit.getName() + ".needs-permission"));
        kit.setType(config.getString("Kits." + kit.getName() + ".type"));
        kit.setCooldown(config.getInt("Kits." + kit.getName() + ".cooldown"));
        kit.setMaxUses(config.getInt("Kits." + kit.getName() + ".maxUses"));
        kit.setPermission(config.getString("Kits." + kit.getName() + ".permission"));
        kit.setPrice(config.getInt("Kits." + kit.getName() + ".price"));
        // display-item must be present: requireNonNull throws otherwise, and the kit never reaches
        // the map.
        kit.setDisplayItem(ItemFactory.parse(Objects.requireNonNull(config.getString("Kits." + kit.getName() + ".display-item"))));
        kit.setLore(config.getStringList("Kits." + kit.getName() + ".lore"));
        kit.setSlot(config.getInt("Kits." + kit.getName() + ".slot"));

        // Potion-effects
        if (config.contains("Kits." + kit.getName() + ".potion-effects")
                && !config.getStringList("Kits." + kit.getName() + ".potion-effects").isEmpty()) {
            for (String effect : config.getStringList("Kits." + kit.getName() + ".potion-effects")) {
                // Each entry is NAME : seconds : level with spaces around the colons; "SPEED : 30
                // : 2" gives Speed for 30 * 20 = 600 ticks at amplifier 1, as amplifiers count
                // from zero.
                String[] parts = effect.split(" : ");
                // Verify if potion effect is loaded...
                if (PotionEffectType.getByName(parts[0]) == null) {
                    Dragons.get().getLogger().severe("Error while loading " + kit.getName() + ": The potion-effect "
                            + parts[0] + " is not valid. The kit will be loaded without potion-effects.");
                    // Skips only this entry; the kit's other effects still load.
                    continue;
                }
                // An entry with fewer than three parts or a non-numeric part throws here and stops
                // loading the kit.
                kit.getEffects().add(new PotionEffect(Objects.requireNonNull(PotionEffectType.getByName(parts[0])),
                        Integer.parseInt(parts[1]) * 20, Integer.parseInt(parts[2]) - 1));
            }
        }
        // A fresh list is needed first because addItem appends without a null check.
        kit.setItems(Lists.newArrayList());
        // Add normal items
        config.getStringList("Kits." + kit.getName() + ".items").forEach((item) -> kit.addItem(ItemFactory.parse(item)));
        // Add special items
        config.getStringList("Kits." + kit.getName() + ".special-items").forEach((item) -> kit.addSpecialItem(ItemFactory.parse(item)));
        // Keyed by the config key, which getKit matches ignoring case.
        addKit(kit.getName(), kit);
    }

    /**
     * Reload the kits file
     * 
     * @param save
     *            If true, it will SAVE the kits file. If false, it will LOAD
     *            it (override previous values with values on config)
     */
    public void reload(boolean save) {
        // Save new values
        if (save) {
            // Writes the in-memory config, so the kits below are rebuilt from the same values.
            saveConfig();
        } else {
            // Load new values
            try {
                // Replaces the in-memory values with what is on disk.
                getConfig().load(configFile);
            } catch (Exception e) {
                // If something goes wrong, we save the previous values to the
                // created config
                saveConfig();
                Dragons.get().getLogger().severe(
                        "Error while updating kits file! " + "Something is wrong, the file was restored with the previous values.");
            }
        }

        // Clearing first drops kits whose keys were removed; each remaining key gets a new Kit, so
        // earlier Kit objects are no longer in the map.
        kits.clear();
        config.getConfigurationSection("Kits").getKeys(false).forEach((key) -> {
            load(new Kit(key));
        });

    }
    
    public void buildInventory(Player player) {
        // Rows times 9 gives the size, keeping it a multiple of 9; inventory.rows of 3 makes 27
        // slots.
        Inventory inv = Bukkit.createInventory(player, this.config.getInt("inventory.rows") * 9,
                Util.colorString(this.config.getString("inventory.name")));

        this.kits.values().forEach (kit -> {
            ItemStack item = kit.getDisplayItem();
            // getStringList gives an empty list for a missing key, so a loaded kit's lore is never
            // null here.
            if (!kit.getLore().isEmpty()) {
                ItemFactory.lore(item, kit.getLore());
            }
            // Kits sharing a slot overwrite each other; the one met last in map order shows.
            inv.setItem(kit.getSlot(), item);
        });

        player.openInventory(inv);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryHandler(InventoryClickEvent e) {
        // The menu is recognised only by title, compared ignoring case, so any inventory with that
        // title is cancelled and handled.
        if (e.getWhoClicked() != null && e.getWhoClicked() instanceof Player
                && e.getView().getTitle().equalsIgnoreCase(Util.colorString(this.config.getString("inventory.name")))) {
            // Cancelling keeps the player from taking the display items.
            e.setCancelled(true);

            // Raw slots number the top inventory from 0, matching the kit slots used by setItem;
            // clicks in the player's own inventory give higher numbers.
            int clickedSlot = e.getRawSlot();
            GamePlayer gp = GamePlayer.get(e.getWhoClicked().getUniqueId());
            // Every kit whose slot equals the click is handled, so kits sharing a slot would each
            // act.
            this.kits.values().forEach(kit -> {
                if (kit.getSlot() == clickedSlot) {
                    // Verify if the player has permission to use this kit
                    if (kit.hasPermission() && !gp.getP().hasPermission(kit.getPermission())) {
                        gp.getP().sendMessage(Util.colorString(Dragons.get().getMessages().noPerm
                                .replaceAll("%prefix%", Dragons.get().getMessages().prefix)));
                        // Returns from the lambda for this kit only.
                        return;
                    }
                    // Kit already available: select it
                    if (gp.getDragonEscapeKits().stream().anyMatch(kit.getName()::equalsIgnoreCase)
                            || gp.getDragonsKits().stream().anyMatch(kit.getName()::equalsIgnoreCase)
                            || gp.getP().hasPermission("dragons.kits.all")) {
                        // Check conditions to select kits
                        if (kit.getType() == Kit.KitType.BOTH
                                || gp.getGame().getArena().getMode().toString().equalsIgnoreCase(String.valueOf(kit.getType()))) {
                            if (kit.getType() == Kit.KitType.DRAGONS) {
                                gp.setDragonsKit(kit.getName());
                            } else if (kit.getType() == Kit.KitType.DRAGON_ESCAPE) {
                                gp.setDragonEscapeKit(kit.getName());
                            } else {
                                // A BOTH kit becomes the selected kit for both modes.
                                gp.setDragonEscapeKit(kit.getName());
                                gp.setDragonsKit(kit.getName());
                            }
                            Util.playSound(gp.getP(), Dragons.get().getOptions().selectedSound);
                            gp.getP().sendMessage(Util.colorString(Dragons.get().getMessages().successfulSelected
                                    .replaceAll("%item%", WordUtils.capitalize(kit.getName()))
                                            .replaceAll("%prefix%", Dragons.get().getMessages().prefix)));
                            gp.getP().closeInventory();
                        } else {
                            gp.getP().sendMessage(Util.colorString(Dragons.get().getMessages().kitDisabled));
                        }
                    } else {
                        // Verify if player has enough money to buy this item
                        if (gp.getMoney() >= kit.getPrice()) {
                            // A purchase only records ownership; selecting takes a second click,
                            // which then follows the owned branch.
                            if (kit.getType() == Kit.KitType.DRAGONS) {
                                gp.getDragonsKits().add(kit.getName());
                            } else if (kit.getType() == Kit.KitType.DRAGON_ESCAPE) {
                                gp.getDragonEscapeKits().add(kit.getName());
                            } else {
                                gp.getDragonEscapeKits().add(kit.getName());
                                gp.getDragonsKits().add(kit.getName());
                            }

                            gp.getP().sendMessage(
                                    Util.colorString(Dragons.get().getMessages().successfulPurchase.replaceAll("%item%",
                                            WordUtils.capitalize(kit.getName()))
                                                    .replaceAll("%prefix%", Dragons.get().getMessages().prefix)));

                            Util.playSound(gp.getP(), Dragons.get().getOptions().purchaseSound);
                            // Money is taken after the message and sound, at the end of the
                            // purchase.
                            gp.removeMoney(kit.getPrice());
                        } else {
                            gp.getP().sendMessage(Util.colorString(
                                    Dragons.get().getMessages().enoughMoney.replaceAll("%prefix%", Dragons.get().getMessages().prefix)));
                        }
                    }
                }
            });
        }
    }
}
