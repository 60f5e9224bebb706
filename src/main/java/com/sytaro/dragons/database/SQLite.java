/*
 * Keeps one JDBC connection to the SQLite file players.db in the plugin's data folder, held in a
 * shared AtomicReference, plus a cached thread pool handed out as an Executor. The constructor
 * loads the driver and connects, and connect reopens the connection when it is missing or closed.
 * createTables creates the player table, while columnExists and addColumn use whatever connection
 * is currently held, without connecting first.
 */
package com.sytaro.dragons.database;

import com.sytaro.dragons.Dragons;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

public class SQLite implements Database {

	private ExecutorService pool;
	private AtomicReference<Connection> connection;

	@SneakyThrows
	public SQLite() {
		try {
			pool = Executors.newCachedThreadPool();
			connection = new AtomicReference<>();

			// A missing driver throws ClassNotFoundException, which escapes unchecked through
			// @SneakyThrows; only SQLException is caught here.
			Class.forName("org.sqlite.JDBC");
			connect();
		} catch (SQLException e) {
			// Clearing the reference lets a later connect or checkConnection start from scratch.
			close();
			e.printStackTrace();
		}
	}

	@Override
	public void connect() throws SQLException {
		// Probes a held connection with a trivial query; only a failure with SQLState 08S01 closes
		// it, any other probe error is ignored and the connection kept.
		if (connection.get() != null) {
			try (Statement probe = connection.get().createStatement()) {
				probe.execute("SELECT 1;");
			} catch (SQLException e) {
				if ("08S01".equals(e.getSQLState())) {
					try {
						connection.get().close();
					} catch (SQLException ignore) {
					}
				}
			}
		}
		if (connection.get() == null || connection.get().isClosed()) {
			connection.set(DriverManager.getConnection("jdbc:sqlite:" + Dragons.get().getDataFolder() + "/players.db"));
		}
	}

	@Override
	public void close() {
		try {
			if (connection.get() != null && !connection.get().isClosed()) {
				connection.get().close();
			}
		} catch (SQLException ignore) {
		}
		// Runs even when close threw, so connect treats the connection as absent afterwards.
		connection.set(null);
	}

	@Override
	public AtomicReference<Connection> getConnection() {
		return connection;
	}

	@Override
	public Executor getExecutor() {
		return pool;
	}

	@Override
	public boolean checkConnection() {
		// True when connect succeeds; on SQLException the connection is closed and cleared and
		// false is returned.
		try {
			connect();
			return true;
		} catch (SQLException e) {
			close();
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void createTables() throws SQLException {
		// Opens the connection when none is held, so a database file that cannot be opened throws
		// here.
		connect();
		Connection connection = getConnection().get();
		Statement statement = null;
		try {
			statement = connection.createStatement();

			StringBuilder builder = new StringBuilder();
			// Each player row has a unique uuid, counters defaulting to 0 and kit columns
			// defaulting to 'Leap'; IF NOT EXISTS leaves an existing table unchanged.
			builder.append("CREATE TABLE IF NOT EXISTS `dragons_player` ( ");
			builder.append("`player_id` INTeger PRIMARY KEY AUTOINCREMENT, ");
			builder.append("`uuid` VARCHAR(255) NOT NULL UNIQUE, ");
			builder.append("`playername` VARCHAR(60) NOT NULL, ");
			builder.append("`dragonsGamesPlayed` INT NOT NULL DEFAULT 0, ");
			builder.append("`dragonsWins` INT NOT NULL DEFAULT 0, ");
			builder.append("`dragonsLosses` INT NOT NULL DEFAULT 0, ");
			builder.append("`deGamesPlayed` INT NOT NULL DEFAULT 0, ");
			builder.append("`deWins` INT NOT NULL DEFAULT 0, ");
			builder.append("`deLosses` INT NOT NULL DEFAULT 0, ");
			builder.append("`balance` INT NOT NULL DEFAULT 0, ");
			builder.append("`selectedDEKit` VARCHAR(90) NOT NULL DEFAULT 'Leap', ");
			builder.append("`selectedDragonsKit` VARCHAR(90) NOT NULL DEFAULT 'Leap', ");
			builder.append("`dragonKits` VARCHAR(9999) NOT NULL DEFAULT 'Leap', ");
			builder.append("`deKits` VARCHAR(9999) NOT NULL DEFAULT 'Leap');");
			statement.execute(builder.toString());
		} finally {
			connection.setAutoCommit(true);
			if (statement != null) {
				statement.close();
			}
		}
	}

	@Override
	public boolean columnExists(String column) {
		Connection connection = getConnection().get();
		try {
			DatabaseMetaData metaData = connection.getMetaData();
			try (ResultSet resultSet = metaData.getTables(null, null, "dragons_player", null)) {
				// Reports true when the table is missing or metadata fails, so callers skip the
				// ALTER; otherwise true only if the named column is listed.
				if (!resultSet.next()) return true;
			}
			try (ResultSet resultSet = metaData.getColumns(null, null, "dragons_player", column)) {
				return resultSet.next();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void addColumn(String column) throws SQLException {
		Connection connection = getConnection().get();
		Statement statement = null;
		try {
			// The column text is appended as is, so it must hold a full column definition; the
			// ALTER runs in its own transaction and auto-commit is restored even on failure.
			connection.setAutoCommit(false);

			statement = connection.createStatement();
			statement.execute("ALTER TABLE dragons_player ADD " + column);

			connection.commit();
		} finally {
			connection.setAutoCommit(true);
			if (statement != null) {
				statement.close();
			}
		}
	}
}
