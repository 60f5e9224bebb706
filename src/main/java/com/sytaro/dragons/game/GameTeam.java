/*
 * Tracks a team's members and whether each is alive, together with its name, colour, spawn points,
 * health value and team-entity flag. Membership changes also update visibility for every other
 * online player: joining, leaving or being set IN hides and then reshows the player, while being
 * set OUT hides them. Adding or removing a member also sets the team on the matching GamePlayer,
 * so the player must already be registered with the player manager.
 */
package com.sytaro.dragons.game;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class GameTeam {

    private IGame game;

    private String name;
    private ChatColor color;
    /**
     * Keys are the team's members and values their state; every membership and alive query below
     * reads only this map.
     */
    private HashMap<Player, PlayerState> players;
    private List<Location> spawns;
    private boolean visible;
    private boolean teamEntityAlive;
    /**
     * teamHealth starts at 0 and teamEntityAlive at true, and this class changes them only through
     * their setters.
     */
    private int teamHealth;

    public GameTeam(IGame game, String name, ChatColor color, List<Location> spawns) {
        this.players = Maps.newHashMap();
        this.visible = true;
        this.teamHealth = 0;
        setGame(game);
        this.name = name;
        this.color = color;
        this.spawns = spawns;
        this.teamEntityAlive = true;
    }

    public String getName() {
        return this.name;
    }

    public ChatColor getColor() {
        return this.color;
    }

    public List<Location> getSpawns() {
        return this.spawns;
    }

    public void addPlayer(Player p) {
        this.players.put(p, PlayerState.IN);
        // Hiding and then showing p for each other player leaves p visible to all of them, undoing
        // an earlier hide from setPlayerState with OUT.
        Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p)).forEach(o -> {
            o.hidePlayer(p);
            o.showPlayer(p);
        });
        // GamePlayer.get must find a registered GamePlayer for p, otherwise this call throws.
        GamePlayer.get(p).setTeam(this);
    }

    public void removePlayer(Player p) {
        this.players.remove(p);
        // Clearing the GamePlayer's team keeps both sides of the link in step after removal.
        GamePlayer.get(p).setTeam(null);

        Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p)).forEach(o -> {
            o.hidePlayer(p);
            o.showPlayer(p);
        });
    }

    public Player getPlayer(String name) {
        for (Player p : this.players.keySet()) {
            if (p.getName().equals(name))
                return p;
        }
        return null;
    }

    public boolean hasPlayer(Player p) {
        return this.players.containsKey(p);
    }

    public boolean hasPlayer(String name, boolean onlyAlive) {

        for (Player p : this.players.keySet()) {
            // When onlyAlive is false, any member with that name matches; when it is true, the
            // member must also be IN.
            if (p.getName().equals(name)
                    && (!onlyAlive || (onlyAlive && this.players.get(p) == PlayerState.IN)))
                return true;
        }
        return false;
    }

    public int getSize() {
        return this.players.size();
    }

    public void setPlayerState(Player p, PlayerState playerState) {
        if (p == null)
            return;
        // put also inserts a player who was not yet a member, but unlike addPlayer it does not set
        // that GamePlayer's team.
        this.players.put(p, playerState);
        if (playerState == PlayerState.OUT) {
            // OUT players are hidden from every other online player, and IN players get the
            // hide-then-show refresh that makes them visible again.
            Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p))
                    .forEach(o -> o.hidePlayer(p));
        } else {
            Bukkit.getOnlinePlayers().stream().filter(o -> !o.equals(p)).forEach(o -> {
                o.hidePlayer(p);
                o.showPlayer(p);
            });
        }
    }

    public boolean isTeamAlive() {
        // Returns true as soon as one member is IN; an empty team counts as not alive.
        for (PlayerState playerState : this.players.values()) {
            if (playerState == PlayerState.IN)
                return true;
        }
        return false;
    }

    public List<Player> getAlivePlayers() {
        // Both lists are built fresh on each call and follow HashMap iteration order, which is
        // unspecified.
        return this.players.keySet().stream()
                .filter(p -> this.players.get(p) == PlayerState.IN)
                .collect(Collectors.toList());
    }

    public List<Player> getDeadPlayers() {
        return this.players.keySet().stream()
                .filter(p -> this.players.get(p) == PlayerState.OUT)
                .collect(Collectors.toList());
    }

    public List<Player> getPlayers() {
        // Returns a copy, so callers can modify the list without touching the membership map.
        return Lists.newArrayList(this.players.keySet());
    }

    public String getFormattedName() {
        // Puts the bold code between colour and name; for example, RED and Fire give the red code,
        // then §l, then Fire.
        return getColor() + "§l" + getName();
    }

    public boolean isAlive(Player player) {
        // A non-member counts as not alive.
        if (!this.players.containsKey(player))
            return false;
        return this.players.get(player) == PlayerState.IN;
    }

    /**
     * Sets the team colour.
     */
    public void setColor(ChatColor color) {
        this.color = color;
    }

    /**
     * Sets the team name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Compares the chat colour against each listed colour in order. GOLD yields 1, and any colour
     * not listed, such as BLACK, falls through to 15.
     */
    public byte getColorData() {
        if (getColor() == ChatColor.WHITE)
            return 0;
        if (getColor() == ChatColor.GOLD)
            return 1;
        if (getColor() == ChatColor.LIGHT_PURPLE)
            return 2;
        if (getColor() == ChatColor.AQUA)
            return 3;
        if (getColor() == ChatColor.YELLOW)
            return 4;
        if (getColor() == ChatColor.GREEN)
            return 5;
        if (getColor() == ChatColor.DARK_GRAY)
            return 7;
        if (getColor() == ChatColor.GRAY)
            return 8;
        if (getColor() == ChatColor.DARK_AQUA)
            return 9;
        if (getColor() == ChatColor.DARK_PURPLE)
            return 10;
        if (getColor() == ChatColor.BLUE)
            return 11;
        if (getColor() == ChatColor.DARK_BLUE)
            return 11;
        if (getColor() == ChatColor.DARK_GREEN)
            return 13;
        if (getColor() == ChatColor.RED)
            return 14;
        return 15;
    }

    /**
     * Maps the chat colour to a Bukkit Color. Several chat colours share a result, for example
     * GRAY and DARK_GRAY both give GRAY, and unlisted colours give WHITE.
     */
    public Color getColorBase() {
        if (getColor() == ChatColor.WHITE)
            return Color.WHITE;
        if (getColor() == ChatColor.GOLD)
            return Color.ORANGE;
        if (getColor() == ChatColor.LIGHT_PURPLE)
            return Color.PURPLE;
        if (getColor() == ChatColor.AQUA)
            return Color.AQUA;
        if (getColor() == ChatColor.YELLOW)
            return Color.YELLOW;
        if (getColor() == ChatColor.GREEN)
            return Color.GREEN;
        if (getColor() == ChatColor.DARK_GRAY)
            return Color.GRAY;
        if (getColor() == ChatColor.GRAY)
            return Color.GRAY;
        if (getColor() == ChatColor.DARK_AQUA)
            return Color.AQUA;
        if (getColor() == ChatColor.DARK_PURPLE)
            return Color.PURPLE;
        if (getColor() == ChatColor.BLUE)
            return Color.BLUE;
        if (getColor() == ChatColor.DARK_BLUE)
            return Color.BLUE;
        if (getColor() == ChatColor.DARK_GREEN)
            return Color.GREEN;
        if (getColor() == ChatColor.RED)
            return Color.RED;
        return Color.WHITE;
    }

    /**
     * Unlike the constructor, which accepts any List, this setter requires an ArrayList.
     */
    public void setSpawns(ArrayList<Location> spawns) {
        this.spawns = spawns;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public IGame getGame() {
        return game;
    }

    public void setGame(IGame game) {
        this.game = game;
    }

    public int getTeamHealth() {
        return teamHealth;
    }

    public void setTeamHealth(int teamHealth) {
        this.teamHealth = teamHealth;
    }

    public boolean isTeamEntityAlive() {
        return teamEntityAlive;
    }

    public void setTeamEntityAlive(boolean teamEntityAlive) {
        this.teamEntityAlive = teamEntityAlive;
    }

    /**
     * Member state with a display name and chat colour: IN shows as gray Alive, and OUT as red
     * Dead.
     */
    public enum PlayerState {

        IN("Alive", ChatColor.GRAY), OUT("Dead", ChatColor.RED);

        private String name;

        private ChatColor color;

        PlayerState(String name, ChatColor color) {
            this.name = name;
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public ChatColor getColor() {
            return color;
        }

    }

}
