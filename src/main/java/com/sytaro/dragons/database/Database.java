package com.sytaro.dragons.database;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Player stats storage: one shared connection, an executor for queries off the main thread, and
 * the dragons_player table.
 */
public interface Database {

    /**
     * Opens the connection, or reopens it when the held one is closed.
     */
    void connect() throws SQLException;

    /**
     * Closes the connection and drops it, so the next connect() opens a new one.
     */
    void close();

    AtomicReference<Connection> getConnection();

    Executor getExecutor();

    /**
     * Reconnects when needed; false when no connection could be made.
     */
    boolean checkConnection();

    /**
     * Creates the dragons_player table when it does not exist.
     */
    void createTables() throws SQLException, IOException, ClassNotFoundException;

    boolean columnExists(String column);

    /**
     * Adds a column given as its name and type definition.
     */
    void addColumn(String column) throws SQLException;
}
