/*
 * Contract for one game: its arena, state, players, spectators and teams, plus calls covering
 * loading, starting, ending, shutdown and restore. GameDragon reads its arena, and GamePlayer
 * checks its spectator list.
 */
package com.sytaro.dragons.game;

import java.util.List;

public interface IGame {

    String getName();

    GameArena getArena();

    boolean canStart();

    boolean onGracePeriod();

    void loadGame();

    void checkForStart();

    boolean checkForWinner();

    void start();

    void addPlayer(GamePlayer gamePlayer);

    void endGame(GamePlayer gamePlayer);

    void removePlayer(GamePlayer gamePlayer, boolean quiet, boolean reset);

    void shutdown(boolean recreate, boolean delete);

    void restore(boolean recreate);

    void setState(GameState state);

    GameState getState();

    List<GamePlayer> getPlayers();

    List<GamePlayer> getAlivePlayers();

    List<GamePlayer> getSpectators();

    List<GameTeam> getTeams();

    void eliminatePlayer(GamePlayer gamePlayer);

}
