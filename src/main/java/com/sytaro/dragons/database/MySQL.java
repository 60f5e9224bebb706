/*
 * Implements Database on a MySQL server through JDBC. The constructor builds the URL, loads the
 * driver and opens the first connection. connect probes the held connection and reopens it when
 * needed, close drops it, and checkConnection wraps connect so that a failure leaves no connection
 * held. getExecutor exposes a cached thread pool for work off the caller's thread. createTables,
 * columnExists and addColumn all use whatever connection is held when they are called.
 */
package com.sytaro.dragons.database;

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

/**
 * MySQL-backed Database keeping player stats on a MySQL server, through one shared connection held
 * in an AtomicReference.
 */
public class MySQL implements Database {

	private final String url;
	private final String user;
	private final String password;
	private ExecutorService pool;
	private AtomicReference<Connection> connection;

	/**
	 * A missing driver or a failed first connect is thrown to the caller.
	 */
	public MySQL(String host, String database, String user, String password, int port) throws ClassNotFoundException, SQLException {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
		pool = Executors.newCachedThreadPool();
		connection = new AtomicReference<>();

		// If the driver class is missing, ClassNotFoundException ends construction before any
		// connect is tried.
		Class.forName("com.mysql.cj.jdbc.Driver");
		connect();
	}

	@Override
	public void connect() throws SQLException {
		// A held connection is probed with SELECT 1, and a lost link (SQL state 08S01) closes it,
		// so it is reopened below.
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
		// Reopens when there is no connection yet, when close() cleared it, or when it was closed
		// above or by the driver. A probe that fails with any other SQL state leaves the open
		// connection in place.
		if (connection.get() == null || connection.get().isClosed()) {
			// If getConnection throws, the reference keeps its old value.
			connection.set(DriverManager.getConnection(url, user, password));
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
		// Cleared even when closing failed, so the next connect opens a fresh connection.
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
		try {
			connect();
			return true;
		} catch (SQLException e) {
			// Dropping the connection makes the next connect start from scratch; the error is only
			// printed, and false tells the caller.
			close();
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void createTables() throws SQLException {
		Connection connection = getConnection().get();
		Statement statement = null;
		try {
			statement = connection.createStatement();

			StringBuilder builder = new StringBuilder();
			// The kit lists are TEXT: two VARCHAR(9999) columns pass MySQL's 65535-byte row limit.
			builder.append("CREATE TABLE IF NOT EXISTS `dragons_player` ( ");
			builder.append("`player_id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY, ");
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
			builder.append("`dragonKits` TEXT NOT NULL DEFAULT ('Leap'), ");
			builder.append("`deKits` TEXT NOT NULL DEFAULT ('Leap'));");
			// IF NOT EXISTS leaves an existing table unchanged, so repeated calls do nothing, and
			// columns added later have to come through addColumn.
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
			// The catalog names this database; otherwise every database on the server is searched.
			DatabaseMetaData metaData = connection.getMetaData();
			try (ResultSet resultSet = metaData.getTables(connection.getCatalog(), null, "dragons_player", null)) {
				// A missing table counts as having the column, and so does any SQLException caught
				// below.
				if (!resultSet.next()) return true;
			}
			try (ResultSet resultSet = metaData.getColumns(connection.getCatalog(), null, "dragons_player", column)) {
				// The name is passed as a JDBC pattern, so _ and % inside it act as wildcards.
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
			// With auto-commit off the ALTER is committed explicitly, and the finally block turns
			// auto-commit back on whether or not the ALTER succeeds.
			connection.setAutoCommit(false);

			statement = connection.createStatement();
			// column carries the name and type definition, for example `kills` INT NOT NULL
			// DEFAULT 0, and the new column is placed right after uuid.
			statement.execute("ALTER TABLE dragons_player ADD " + column + " AFTER uuid");

			connection.commit();
		} finally {
			connection.setAutoCommit(true);
			if (statement != null) {
				statement.close();
			}
		}
	}
}
