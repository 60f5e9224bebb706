package com.sytaro.dragons.game;

import java.util.List;

/**
 * One game running in an arena; GamePlayer, GameTeam and GameDragon each keep a reference back to
 * it.
 */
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

    void removePlayer(GamePlayer gamePlayer, boolean firstOption, boolean secondOption);

    void shutdown(boolean firstOption, boolean secondOption);

    void restore(boolean option);

    void setState(GameState state);

    GameState getState();

    List<GamePlayer> getPlayers();

    List<GamePlayer> getAlivePlayers();

    List<GamePlayer> getSpectators();

    List<GameTeam> getTeams();

    void eliminatePlayer(GamePlayer gamePlayer);

}
