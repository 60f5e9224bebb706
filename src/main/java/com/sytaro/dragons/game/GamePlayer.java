/*
 * Holds a player's session state (current game, team and a saved inventory snapshot) next to game
 * statistics, kit lists and a coin balance. Both constructors resolve the Bukkit player first and
 * then hand this object to the storage loader. Money calls go to the Vault economy when it is
 * enabled and to the local coins field otherwise. A restore only happens after
 * clearInventory(true) has stored a snapshot.
 */
package com.sytaro.dragons.game;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.manager.InventoryManager;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

public class GamePlayer {

    private final UUID uuid;
    @Getter
    private final Player p;

    // Game
    private IGame game;
    private GameTeam team;

    /**
     * Snapshot taken by clearInventory(true); it stays set until restoreInventory consumes it.
     */
    private InventoryManager invm;

    // Data
    private int coins;
    private int dragonsGamesPlayed, dragonsWins, dragonsLosses, dragonEscapeWins, dragonEscapeGamesPlayed,
            dragonEscapeLosses;
    private List<String> dragonKits, deKits;
    private String selectedDragonKit, selectedDEKit;

    private boolean isDataLoaded;

    public GamePlayer(UUID uuid) {
        this.uuid = uuid;
        this.p = Dragons.get().getServer().getPlayer(uuid);

        // Storage loading runs after uuid and p are assigned, so the loader receives an object
        // that already knows its identity.
        Dragons.get().getStorage().loadPlayer(uuid.toString(), this);
    }

    public GamePlayer(String name) {

        // The named player must be online; if getPlayer finds nobody, p is null and the next line
        // throws a NullPointerException.
        this.p = Bukkit.getPlayer(name);
        this.uuid = p.getUniqueId();

        Dragons.get().getStorage().loadPlayer(uuid.toString(), this);
    }

    public GameTeam getTeam() {
        return team;
    }

    public void setTeam(GameTeam team) {
        this.team = team;
    }

    public UUID getUUID() {
        return this.uuid;
    }

    public String getName() {
        return this.p.getName();
    }

    public boolean isInGame() {
        return (this.getGame() != null);
    }

    public IGame getGame() {
        return this.game;
    }

    public boolean isSpectator() {
        if (!isInGame())
            return false;
        // A player is a spectator either by being in the game's spectator list or by no longer
        // being alive in their team. The list is checked first, so a listed spectator never
        // reaches getTeam, but any other player in a game must have a team here.
        return (getGame().getSpectators().contains(this) || !this.getTeam().isAlive(this.getP()));
    }

    public void setGame(IGame game) {
        this.game = game;
    }

    public void clearInventory(boolean save) {
        // The snapshot must be taken before the clear below, otherwise it would capture an empty
        // inventory.
        if (save)
            this.invm = new InventoryManager(getP());
        getP().getInventory().clear();
        getP().getInventory().setArmorContents(null);
        for (PotionEffect effect : getP().getActivePotionEffects())
            getP().removePotionEffect(effect.getType());
        // Leaves the player at level zero with no experience, a food level of 20 and health at
        // their maximum.
        getP().setLevel(0);
        getP().setExp(0.0F);
        getP().setFoodLevel(20);
        getP().setHealth(getP().getMaxHealth());
        getP().updateInventory();
    }

    public void restoreInventory() {
        if (this.invm != null) {
            this.invm.restore();
            // Dropping the snapshot makes a second call do nothing, so a saved inventory is
            // restored at most once.
            this.invm = null;
        }
    }

    // Dragons Game
    public String getDragonsKit() {
        return selectedDragonKit;
    }

    public void setDragonsKit(String kit) {
        this.selectedDragonKit = kit;
    }

    public List<String> getDragonsKits() {
        return dragonKits;
    }

    public void setDragonsKits(List<String> list) {
        this.dragonKits = list;
    }

    // DragonEscape Game
    public String getDragonEscapeKit() {
        return selectedDEKit;
    }

    public void setDragonEscapeKit(String kit) {
        this.selectedDEKit = kit;
    }

    public List<String> getDragonEscapeKits() {
        return deKits;
    }

    public void setDragonEscapeKits(List<String> list) {
        this.deKits = list;
    }

    public int getDragonEscapeGamesPlayed() {
        return dragonEscapeGamesPlayed;
    }

    public int getDragonEscapeLosses() {
        return dragonEscapeLosses;
    }

    public int getDragonEscapeWins() {
        return dragonEscapeWins;
    }

    public int getDragonsGamesPlayed() {
        return dragonsGamesPlayed;
    }

    public int getDragonsLosses() {
        return dragonsLosses;
    }

    public int getDragonsWins() {
        return dragonsWins;
    }

    public void setDragonEscapeGamesPlayed(int dragonEscapeGamesPlayed) {
        this.dragonEscapeGamesPlayed = dragonEscapeGamesPlayed;
    }

    public void setDragonEscapeLosses(int dragonEscapeLosses) {
        this.dragonEscapeLosses = dragonEscapeLosses;
    }

    public void setDragonEscapeWins(int dragonEscapeWins) {
        this.dragonEscapeWins = dragonEscapeWins;
    }

    public void setDragonsGamesPlayed(int dragonsGamesPlayed) {
        this.dragonsGamesPlayed = dragonsGamesPlayed;
    }

    public void setDragonsLosses(int dragonsLosses) {
        this.dragonsLosses = dragonsLosses;
    }

    public void setDragonsWins(int dragonsWins) {
        this.dragonsWins = dragonsWins;
    }

    /**
     * Returns the instance already registered with the player manager instead of constructing a
     * new one, which would load from storage again.
     */
    public static GamePlayer get(UUID uuid) {
        return Dragons.get().getPM().getPlayer(uuid);
    }

    public static GamePlayer get(Player p) {
        return Dragons.get().getPM().getPlayer(p.getUniqueId());
    }

    // Player coins

    public void addMoney(int amount) {
        // With Vault enabled the economy owns the balance, and the local coins field is left
        // untouched.
        if (Dragons.get().getOptions().isVaultEnabled) {
            Dragons.econ.depositPlayer(this.getP(), amount);
        } else {
            this.coins += amount;
        }
    }

    public void removeMoney(int amount) {
        if (Dragons.get().getOptions().isVaultEnabled) {
            Dragons.econ.withdrawPlayer(this.getP(), amount);
        } else {
            // No lower bound is applied to local coins, so removing 8 from 5 leaves -3.
            this.coins -= amount;
        }
    }

    public void setMoney(int amount) {
        // Under Vault this does nothing; the balance then changes only through addMoney and
        // removeMoney.
        if (!Dragons.get().getOptions().isVaultEnabled) {
            this.coins = amount;
        } else {
            return;
        }
    }

    public int getMoney() {
        if (Dragons.get().getOptions().isVaultEnabled) {
            // The economy balance is cast to int, which truncates it, so 12.75 reads as 12.
            return (int) Dragons.econ.getBalance(this.getP());
        } else {
            return this.coins;
        }
    }

    public boolean isDataLoaded() {
        return isDataLoaded;
    }

    public void setDataLoaded(boolean b) {
        this.isDataLoaded = b;
    }

}
