/*
 * Keeps an in-memory copy of per-player win counts for leaderboards and syncs it with the
 * dragons_player table. A repeating async task writes each loaded player's counts to the database,
 * then schedules a reload that reads every row back into the map. The top-list methods read only
 * that map, so they show the last completed reload and never query the database.
 */
package com.sytaro.dragons.leaderboard;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.database.Database;
import com.sytaro.dragons.database.SQLWriter;
import com.sytaro.dragons.game.GamePlayer;
import com.sytaro.dragons.util.Runner;
import com.google.common.collect.Maps;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.bukkit.scheduler.BukkitRunnable;

public class LeaderboardManager {

    /**
     * Keyed by the playername column. Each reload replaces entries but never removes them. Reloads
     * write it on the database thread while the top lists read it, so it is a concurrent map.
     */
    private final Map<String, OfflineGamePlayer> data = Maps.newConcurrentMap();
    private final Database db;
    /**
     * Largest number of entries each top list returns.
     */
    private final int dataLimit;

    //Periodically pushes loaded player stats, then reloads the leaderboard data after a delay.
    public LeaderboardManager(Database db) {
        this.db = db;
        this.dataLimit = Dragons.get().getOptions().dataLimit;
        // Runs off the main thread, first after 100 ticks, then every updateDelay * 60 ticks.
        new BukkitRunnable() {
            public void run() {
                sendUpdate();
                Runner.make(Dragons.get())
                        .delay(Dragons.get().getOptions().dataLoadingDelay * 20)
                        .run(() -> receiveUpdate());
            }
        }.runTaskTimerAsynchronously(Dragons.get(), 100L, Dragons.get().getOptions().updateDelay * 60L);
    }

    /**
     * Only players whose data has finished loading are written, so counts that are not yet loaded
     * never replace stored ones.
     */
    public void sendUpdate() {
        Dragons.get()
                .getPM()
                .getAll()
                .stream()
                .filter(GamePlayer::isDataLoaded)
                .forEach(this::update);
    }

    /**
     * Reads every row and puts one OfflineGamePlayer per playername into data, replacing the
     * earlier entry; the deWins column feeds the escape count and dragonsWins feeds the dragons
     * count.
     */
    public void receiveUpdate() {
        new SQLWriter() {

            PreparedStatement statement = null;
            ResultSet rs = null;
            // @SneakyThrows lets SQLException leave onWrite without being declared.
            @Override
            @SneakyThrows
            public void onWrite() {
                try {
                    statement = db.getConnection().get().prepareStatement("SELECT * FROM `dragons_player`");
                    rs = statement.executeQuery();

                    while (rs.next()) {
                        String playerName = rs.getString("playername");
                        int dewins = rs.getInt("deWins");
                        int wins = rs.getInt("dragonsWins");

                        final OfflineGamePlayer gamePlayer = new OfflineGamePlayer(playerName);
                        gamePlayer.setDragonsWins(wins);
                        gamePlayer.setDragonEscapeWins(dewins);

                        data.put(playerName, gamePlayer);
                    }
                } finally {
                    // Runs even when preparing, querying or reading throws; either reference may
                    // still be null if prepare failed.
                    if (statement != null) {
                        statement.close();
                    }
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
        }.writeOperation(db.getExecutor(), Logger.getLogger("Minecraft"), "Error while getting data from Database.");
    }

    public void update(GamePlayer player) {
        // The UUID string is read now, on the calling thread, and captured by the writer below.
        String uuid = player.getUUID().toString();

        new SQLWriter() {

            private PreparedStatement preparedStatement;

            @Override
            @SneakyThrows
            public void onWrite() {
                StringBuilder builder = new StringBuilder();
                {
                    // Rows are matched by uuid while data is keyed by playername; a player with no
                    // row gets nothing written, since the statement only updates.
                    builder.append("UPDATE `dragons_player` SET ");
                    builder.append("`dragonsWins` = ?, `deWins` = ? ");
                    builder.append("WHERE `uuid` = ?;");
                }

                try {
                    preparedStatement = db.getConnection().get().prepareStatement(builder.toString());
                    // Parameters follow the placeholders in order: dragons wins, escape wins, then
                    // uuid.
                    preparedStatement.setInt(1, player.getDragonsWins());
                    preparedStatement.setInt(2, player.getDragonEscapeWins());
                    preparedStatement.setString(3, uuid);
                    preparedStatement.executeUpdate();
                } finally {
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                }
            }
        }.writeOperation(db.getExecutor(), Dragons.get().getLogger(), "Error while sending Data.");
    }

    /**
     * Copies name to dragons wins, sorts by wins descending and keeps the first dataLimit. For
     * example, A=4, B=9, C=1 with limit 2 gives B=9, A=4; equal counts come out in HashMap order.
     */
    public List<Map.Entry<String, Integer>> getTopDragonsWins() {
        Map<String, Integer> map = Maps.newHashMap();
        data
                .values()
                .forEach(player -> map
                        .put(player.getPlayer(), player.getDragonsWins())
                );
        return map.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .limit(dataLimit)
                .collect(Collectors.toList());
    }

    /**
     * Works like getTopDragonsWins but ranks by escape wins.
     */
    public List<Map.Entry<String, Integer>> getTopDragonEscapeWins() {
        Map<String, Integer> map = Maps.newHashMap();
        data
                .values()
                .forEach(player -> map
                        .put(player.getPlayer(), player.getDragonEscapeWins())
                );
        return map.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                .limit(dataLimit)
                .collect(Collectors.toList());
    }

    /**
     * Returns the live map, not a copy, so it keeps changing as reloads run.
     */
    public Map<String, OfflineGamePlayer> getData() {
        return data;
    }

    public int getDataLimit() {
        return dataLimit;
    }
}
