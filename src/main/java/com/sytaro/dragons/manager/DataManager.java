/*
 * Reads and writes per-player rows of the `dragons_player` table for GamePlayer objects.
 * loadPlayer queues work on the database executor that makes sure a row exists for the UUID
 * (inserting one if not), then copies stats, balance and kits into the GamePlayer and sets its
 * data-loaded flag. savePlayer and savePlayerAsync write the same columns back, but only for
 * players whose flag is set. Kit lists are stored as one ", "-joined string by StatementSerializer
 * and split back by ResultSetDeserializer. The coin and existence methods look players up by name
 * and deliver results through a Callback from the executor thread. Every query method returns
 * early when checkConnection fails; checkPlayer returns false in that case.
 */
package com.sytaro.dragons.manager;

import com.sytaro.dragons.Dragons;
import com.sytaro.dragons.database.Callback;
import com.sytaro.dragons.database.Database;
import com.sytaro.dragons.database.SQLWriter;
import com.sytaro.dragons.game.GamePlayer;
import com.google.common.collect.Lists;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class DataManager {

    /**
     * Supplies the connection, connection check and executor for the load, save, insert and check
     * methods; the coin and existence methods reach the database through Dragons.get().getDB()
     * instead.
     */
    private final Database db;

    public DataManager(Database db) {
        this.db = db;
    }

    /**
     * The uuid string must parse as a UUID, because insertPlayer calls UUID.fromString on it when
     * no row exists yet.
     */
    public void loadPlayer(String uuid, GamePlayer gp) {
        if (!db.checkConnection()) return;
        new SQLWriter() {
            // Evaluated when the anonymous writer is constructed, so the connection is fetched on
            // the calling thread before the work is handed to the executor.
            final Connection connection = db.getConnection().get();
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;

            // Lets a checked SQLException leave onWrite without a throws clause, so it reaches
            // writeOperation together with the error message passed to it.
            @SneakyThrows
            @Override
            public void onWrite() {
                // Insert if player doesn't exist
                if (!checkPlayer(uuid)) {
                    insertPlayer(uuid);
                }

                // Load data
                preparedStatement = connection.prepareStatement("SELECT `dragonsGamesPlayed`, `dragonsWins`, `dragonsLosses`," +
                        " `deGamesPlayed`, `deWins`, `deLosses`, `balance`, `dragonKits`, `deKits`, " +
                        "`selectedDEKit`, `selectedDragonsKit` FROM `dragons_player` WHERE `uuid` = ? LIMIT 1;");
                try {
                    preparedStatement.setString(1, uuid);

                    resultSet = preparedStatement.executeQuery();
                    // Only a found row sets the data-loaded flag; if none is found the flag is
                    // left unchanged, and both save methods skip a player whose flag is not set.
                    if (resultSet != null && resultSet.next()) {
                        gp.setDragonsGamesPlayed(resultSet.getInt("dragonsGamesPlayed"));
                        gp.setDragonsWins(resultSet.getInt("dragonsWins"));
                        gp.setDragonsLosses(resultSet.getInt("dragonsLosses"));

                        gp.setDragonEscapeGamesPlayed(resultSet.getInt("deGamesPlayed"));
                        gp.setDragonEscapeWins(resultSet.getInt("deWins"));
                        gp.setDragonEscapeLosses(resultSet.getInt("deLosses"));

                        gp.setMoney(resultSet.getInt("balance"));

                        // The column must be non-null, because ResultSetDeserializer calls isEmpty
                        // on it; for example "a, b" becomes [a, b] and "" becomes an empty list.
                        gp.setDragonsKits(new ResultSetDeserializer(resultSet.getString("dragonKits")).execute().toList());
                        gp.setDragonEscapeKits(new ResultSetDeserializer(resultSet.getString("deKits")).execute().toList());

                        gp.setDragonsKit(resultSet.getString("selectedDragonsKit"));
                        gp.setDragonEscapeKit(resultSet.getString("selectedDEKit"));
                        gp.setDataLoaded(true);
                    }
                } finally {
                    // The finally block still closes the statement when a SQLException escapes to
                    // writeOperation.
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                    if (resultSet != null) {
                        resultSet.close();
                    }
                }
            }
        }.writeOperation(db.getExecutor(), Dragons.get().getLogger(), "An internal error occurred while loading data.");
    }

    /**
     * Runs the UPDATE on the calling thread. A SQLException is logged as severe with the player's
     * name and is not rethrown.
     */
    public void savePlayer(GamePlayer player) {
        if (!db.checkConnection()) return;
        if (!player.isDataLoaded())
            return;

        // Parameter indexes 1 to 13 below must follow the order of the placeholders in the SET and
        // WHERE clauses built here.
        Connection connection = db.getConnection().get();
        PreparedStatement statement = null;
        StringBuilder builder = new StringBuilder();

        builder.append("UPDATE `dragons_player` SET ");

        builder.append("`playername` = ?, `dragonsGamesPlayed` = ?, `dragonsWins` = ?, `dragonsLosses` = ?, ");
        builder.append("`deGamesPlayed` = ?, `deWins` = ?, `deLosses` = ?, `balance` = ?, `dragonKits` = ?, ");
        builder.append("`deKits` = ?, `selectedDEKit` = ?, `selectedDragonsKit` = ? ");
        builder.append("WHERE `uuid` = ?;");
        try {
            statement = connection.prepareStatement(builder.toString());

            statement.setString(1, player.getName());

            statement.setInt(2, player.getDragonsGamesPlayed());
            statement.setInt(3, player.getDragonsWins());
            statement.setInt(4, player.getDragonsLosses());

            statement.setInt(5, player.getDragonEscapeGamesPlayed());
            statement.setInt(6, player.getDragonEscapeWins());
            statement.setInt(7, player.getDragonEscapeLosses());

            // The balance is written with setDouble here, while loadPlayer reads it back with
            // getInt.
            statement.setDouble(8, player.getMoney());

            // Joins the kit list with ", ", so [a, b] is stored as "a, b" and an empty list is
            // stored as "".
            statement.setString(9, new StatementSerializer(player.getDragonsKits()).execute().get());
            statement.setString(10, new StatementSerializer(player.getDragonEscapeKits()).execute().get());

            // Index 11 is `selectedDEKit` and index 12 is `selectedDragonsKit`, matching their
            // order in the SET clause.
            statement.setString(11, player.getDragonEscapeKit());
            statement.setString(12, player.getDragonsKit());

            // When no row has this UUID, executeUpdate changes zero rows and no error is raised.
            statement.setString(13, player.getUUID().toString());

            statement.executeUpdate();
        } catch (SQLException e) {
            Dragons.get().getLogger().severe("An internal error occurred while saving " + player.getName() + "'s data.");
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    public void savePlayerAsync(GamePlayer gp) {
        if (!db.checkConnection()) return;
        if (!gp.isDataLoaded())
            return;

        new SQLWriter() {

            // The connection is taken on the calling thread, but the GamePlayer getters run only
            // when the executor runs onWrite, so the saved values are the ones current at that
            // moment.
            final Connection connection = db.getConnection().get();
            PreparedStatement preparedStatement = null;

            @SneakyThrows
            @Override
            public void onWrite() {
                StringBuilder builder = new StringBuilder();
                builder.append("UPDATE `dragons_player` SET ");
                builder.append("`playername` = ?, `dragonsGamesPlayed` = ?, `dragonsWins` = ?, `dragonsLosses` = ?, ");
                builder.append("`deGamesPlayed` = ?, `deWins` = ?, `deLosses` = ?, `balance` = ?, `dragonKits` = ?, ");
                builder.append("`deKits` = ?, `selectedDEKit` = ?, `selectedDragonsKit` = ? ");
                builder.append("WHERE `uuid` = ?;");

                try {
                    preparedStatement = connection.prepareStatement(builder.toString());
                    preparedStatement.setString(1, gp.getName());

                    preparedStatement.setInt(2, gp.getDragonsGamesPlayed());
                    preparedStatement.setInt(3, gp.getDragonsWins());
                    preparedStatement.setInt(4, gp.getDragonsLosses());

                    preparedStatement.setInt(5, gp.getDragonEscapeGamesPlayed());
                    preparedStatement.setInt(6, gp.getDragonEscapeWins());
                    preparedStatement.setInt(7, gp.getDragonEscapeLosses());

                    preparedStatement.setDouble(8, gp.getMoney());

                    preparedStatement.setString(9, new StatementSerializer(gp.getDragonsKits()).execute().get());
                    preparedStatement.setString(10, new StatementSerializer(gp.getDragonEscapeKits()).execute().get());

                    preparedStatement.setString(11, gp.getDragonEscapeKit());
                    preparedStatement.setString(12, gp.getDragonsKit());

                    preparedStatement.setString(13, gp.getUUID().toString());
                    preparedStatement.executeUpdate();
                } finally {
                    if (preparedStatement != null) {
                        preparedStatement.close();
                    }
                }
            }
        }.writeOperation(db.getExecutor(), Dragons.get().getLogger(), "An internal error occurred while saving " + gp.getName() + "'s data.");
    }

    /**
     * Sets player balance
     *
     * @param name     Player
     * @param amount   Balance to set
     * @param callback Callback result
     */
    public synchronized void setCoins(String name, int amount, Callback<Boolean> callback) {
        // Returns without calling the callback when there is no connection.
        if (!Dragons.get().getDB().checkConnection()) return;

        // Report through the callback whether the player exists
        doesPlayerExists(name, callback);

        Dragons.get().getDB().getExecutor().execute(new Runnable() {
            PreparedStatement preparedStatement = null;

            @Override
            public void run() {
                // Matches on `playername`, so every row with that name gets the new balance; if no
                // row matches, nothing is changed.
                final String sql = "UPDATE `dragons_player` SET `balance` = ? WHERE `playername` = ?;";
                try {
                    preparedStatement = Dragons.get().getDB().getConnection().get().prepareStatement(sql);
                    preparedStatement.setInt(1, amount);
                    preparedStatement.setString(2, name);
                    preparedStatement.executeUpdate();
                } catch (SQLException e) {
                    // Failures are only printed; the caller is not notified.
                    e.printStackTrace();
                } finally {
                    try {
                        if (preparedStatement != null) {
                            preparedStatement.close();
                        }
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Query player balance
     *
     * @param name   Player
     * @param result Callback result
     */
    public synchronized void getCoins(String name, Callback<Integer> result) {
        if (!Dragons.get().getDB().checkConnection()) return;
        Dragons.get().getDB().getExecutor().execute(new Runnable() {
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;

            @Override
            public void run() {
                final String sql = "SELECT `balance` FROM `dragons_player` WHERE `playername` = ? LIMIT 1;";
                try {
                    preparedStatement = Dragons.get().getDB().getConnection().get().prepareStatement(sql);
                    preparedStatement.setString(1, name);
                    resultSet = preparedStatement.executeQuery();
                    if (resultSet.next()) {
                        result.onCall(resultSet.getInt("balance"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (preparedStatement != null) {
                            preparedStatement.close();
                        }
                        if (resultSet != null) {
                            resultSet.close();
                        }
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Checks if player exists
     *
     * @param name   Player
     * @param result Callback result
     */
    public synchronized void doesPlayerExists(String name, Callback<Boolean> result) {
        if (!Dragons.get().getDB().checkConnection()) return;
        Dragons.get().getDB().getExecutor().execute(new Runnable() {
            PreparedStatement preparedStatement = null;
            ResultSet resultSet = null;

            @Override
            public void run() {
                final String sql = "SELECT Count(`player_id`) FROM `dragons_player` WHERE `playername` = ? LIMIT 1;";
                try {
                    preparedStatement = Dragons.get().getDB().getConnection().get().prepareStatement(sql);
                    preparedStatement.setString(1, name);

                    resultSet = preparedStatement.executeQuery();
                    if (resultSet.next()) {
                        // COUNT always yields exactly one row, so next() succeeds and the callback
                        // gets true for a count of 1 or more and false for 0.
                        if (resultSet.getInt(1) > 0) {
                            result.onCall(true);
                        } else {
                            result.onCall(false);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (preparedStatement != null) {
                            preparedStatement.close();
                        }
                        if (resultSet != null) {
                            resultSet.close();
                        }
                    } catch (SQLException ignored) {
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously. UUID.fromString throws IllegalArgumentException for a malformed string
     * before any statement is prepared.
     */
    public void insertPlayer(String uuidString) {
        if (!db.checkConnection()) return;
        UUID uuid = UUID.fromString(uuidString);
        PreparedStatement statement = null;
        try {
            statement = db.getConnection().get()
                    .prepareStatement("INSERT INTO `dragons_player` (`player_id`, `uuid`, `playername`) VALUES (NULL, ?, ?);");
            statement.setString(1, uuidString);
            // The stored name comes from the server's player lookup for this UUID.
            statement.setString(2, Dragons.get().getServer().getPlayer(uuid).getName());
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /**
     * Runs synchronously and returns true when at least one row has this UUID. On a SQLException
     * the count stays 0, so the result is false and loadPlayer goes on to attempt an insert.
     */
    public boolean checkPlayer(String uuid) {
        if (!db.checkConnection()) return false;
        int count = 0;

        PreparedStatement statement = null;
        ResultSet set = null;

        try {
            statement = db.getConnection().get()
                    .prepareStatement("SELECT Count(`player_id`) FROM `dragons_player` WHERE `uuid` = ? LIMIT 1;");
            statement.setString(1, uuid);
            set = statement.executeQuery();

            if (set.next()) {
                count = set.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (set != null) {
                try {
                    set.close();
                } catch (SQLException ignored) {
                }
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ignored) {
                }
            }
        }

        return count > 0;
    }

    /**
     * execute must be called before get, otherwise get returns null; execute reads the list passed
     * in at construction.
     */
    protected static class StatementSerializer {

        private String result;
        private final List<String> list;

        public StatementSerializer(List<String> list) {
            this.list = list;
        }

        public StatementSerializer execute() {
            StringBuilder builder = new StringBuilder();
            String separator = "";

            for (String element : list) {
                builder.append(separator);
                builder.append(element);
                // The separator becomes ", " only after the first element, so there is no leading
                // comma: [a, b, c] yields "a, b, c".
                separator = ", ";
            }
            // An empty list yields "", which ResultSetDeserializer turns back into an empty list.
            if (list.isEmpty()) {
                result = "";
            } else {
                result = builder.toString();
            }
            return this;
        }

        public String get() {
            return result;
        }
    }

    /**
     * Performs the inverse of StatementSerializer. An element that itself contains ", " comes back
     * as several elements, so kit names must not contain that sequence to round-trip unchanged.
     */
    protected static class ResultSetDeserializer {

        private List<String> newList;
        private final String serialized;

        public ResultSetDeserializer(String serialized) {
            this.serialized = serialized;
        }

        public ResultSetDeserializer execute() {
            // A new list is built on each execute call; toList returns null if execute has not
            // been called.
            newList = Lists.newArrayList();
            // An empty string stands for an empty list
            if (!serialized.isEmpty()) {
                // split takes a regular expression and drops trailing empty strings, so "a, b"
                // gives [a, b] and "a, " gives [a].
                String[] parts = serialized.split(", ");
                newList.addAll(Arrays.asList(parts));
            }
            return this;
        }

        public List<String> toList() {
            return newList;
        }
    }
}
