/*
 * Holds every player-facing text as public fields of a Configuration subclass, each with the
 * default shown and the dotted key given in its annotation; the constructor only hands the file to
 * the superclass. The texts cover chat messages, per-mode start and end banners, kit notices,
 * time-unit words, titles and subtitles, sign and MOTD state labels, scoreboard layouts and
 * leaderboard lines. Defaults embed tokens wrapped in percent signs, such as %player%, and codes
 * beginning with &.
 */
package com.sytaro.dragons.config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Inside this subclass, the simple name ConfigOptions resolves to the annotation inherited from
 * Configuration, because an inherited member type shadows the same-named class in this package. As
 * a result, these fields need no qualifier.
 */
public class LanguageOptions extends Configuration {
    public LanguageOptions(File file) {
        super(file);
    }

    @ConfigOptions(name = "Messages.Prefix")
    public String prefix = "&9[Dragons] ";

    /**
     * The join and left messages take the same three tokens, %player%, %players% and %maxplayers%,
     * with the count pair shown in brackets.
     */
    @ConfigOptions(name = "Messages.Join")
    public String joinMessage = "&7%player% &ejoined the game. (&7%players%&e/&7%maxplayers%&e)";

    @ConfigOptions(name = "Messages.Left")
    public String quitMessage = "&7%player% &eleft the game. (&7%players%&e/&7%maxplayers%&e)";

    /**
     * Regular chat uses the %playername% token, while the spectator format under Messages.Chat
     * uses %displayname%; both end with %message%.
     */
    @ConfigOptions(name = "Messages.Chat-Format")
    public String chatFormat = "&7%playername%: &r%message%";

    @ConfigOptions(name = "Messages.Chat.Spectator-Format")
    public String specChatFormat = "&7[SPECTATOR] &7%displayname%: &f%message%";

    @ConfigOptions(name = "Messages.Restoring-Period")
    public String restoring = "&cThis game is restarting, please wait...";

    @ConfigOptions(name = "Messages.Already-Started")
    public String started = "&cThis game already started!";

    @ConfigOptions(name = "Messages.Already-InGame")
    public String ingame = "&cAlready playing!";

    @ConfigOptions(name = "Messages.Game-Not-Found")
    public String gamenotfound = "&cNo game found, you are now on the Queue to play.";

    @ConfigOptions(name = "Messages.No-Permission")
    public String noPerm = "&cNo permission!";

    @ConfigOptions(name = "Messages.Game-Is-Full")
    public String gamefull = "&cThis game is full!";

    @ConfigOptions(name = "Messages.Starting")
    public String starting = "&eThe game starts in &b%time% &eseconds.";

    @ConfigOptions(name = "Messages.No-Winner")
    public String noWinner = "&bNo winner!";

    @ConfigOptions(name = "Messages.Empty-Value")
    public String empty = "&bNo one";

    @ConfigOptions(name = "Messages.Command-Failed")
    public String failedCommand = "&cYou cannot use commands while playing Dragons!";

    @ConfigOptions(name = "Messages.Countdown-Cancelled")
    public String countdownCanceled = "&cNot enough players to start the game, countdown &lCANCELLED.";

    /**
     * The key Messages.Skill-Recharded feeds rechargedAbility, and the next key,
     * Messages.Recharged, feeds itemLimit, so match entries by key rather than by field name.
     */
    @ConfigOptions(name = "Messages.Skill-Recharded")
    public String rechargedAbility = "&eYour &c%ability% ability &eis ready to use!";

    @ConfigOptions(name = "Messages.Recharged")
    public String itemLimit = "&cYou've reached the limit of this item!";

    @ConfigOptions(name = "Messages.Recharging")
    public String recharging = "&cWait %time% to use this ability.";

    @ConfigOptions(name = "Messages.Enough-Money")
    public String enoughMoney = "&cYou don't have enough money to buy this!";

    @ConfigOptions(name = "Messages.Successful-Purchase")
    public String successfulPurchase = "&aYou successfully purchased &9%item%&a.";

    @ConfigOptions(name = "Messages.Successful-Selected")
    public String successfulSelected = "&aYou selected &9%item%&a.";

    @ConfigOptions(name = "Messages.Kit-Disabled")
    public String kitDisabled = "&cThis kit is disabled on this gamemode!";

    @ConfigOptions(name = "Messages.Player-Eliminated")
    public String playerEliminated = "&7%player% &ewas eliminated! %alive% player(s) left.";

    @ConfigOptions(name = "Messages.Eliminated")
    public String eliminatedMsg = "&cEliminated! &7You're now on spectator mode.";

    /**
     * Two grace-period texts differ only in the words second and seconds, and both carry %time%,
     * so singular and plural can be worded separately.
     */
    @ConfigOptions(name = "Messages.Grace-Period-Seconds")
    public String graceCountdownSeconds = "&eThe Grace-Period ends in &b%time% &eseconds!";

    @ConfigOptions(name = "Messages.Grace-Period-Second")
    public String graceCountdownSecond = "&eThe Grace-Period ends in &b%time% &esecond!";

    @ConfigOptions(name = "Messages.Kits.No-Players-In-Front")
    public String noPlayersInFront = "&cNo one in front of you!";

    @ConfigOptions(name = "Messages.Kits.Teleported")
    public String teleported = "&aTeleported to %player%!";

    /**
     * Arrays.asList makes each list default fixed-size. Every banner here has five entries: a rule
     * line, a single-space line, the content line, another single-space line and a closing rule.
     */
    @ConfigOptions(name = "Messages.Achievement")
    public List<String> achievement = Arrays.asList(
            "&7&m---------------&7[&6&lACHIEVEMENT&7]&m---------------",
            " ",
            "%name% - %description%",
            " ", "&7&m----------------------------------");

    /**
     * Start and end banners come as a pair for each mode, Dragons and DragonEscape; only the end
     * banners carry the %winner% token.
     */
    @ConfigOptions(name = "Messages.Dragons.Game-Start")
    public List<String> startOfTheGameDragons = Arrays.asList(
            "&7&m---------------&7[&6&lDRAGONS&7]&m---------------",
            " ",
            "&7Survive!",
            " ", "&7&m----------------------------------");

    @ConfigOptions(name = "Messages.Dragons.Game-End")
    public List<String> gameEndDragons = Arrays.asList(
            "&7&m---------------&7[&c&lDRAGONS&7]&m---------------",
            " ",
            "&7Winner: %winner%",
            " ", "&7&m----------------------------------");

    @ConfigOptions(name = "Messages.DragonEscape.Game-Start")
    public List<String> startOfTheGameDragonEscape = Arrays.asList(
            "&7&m---------------&7[&6&lDRAGON ESCAPE&7]&m---------------",
            " ",
            "&7Run!",
            " ", "&7&m----------------------------------");

    @ConfigOptions(name = "Messages.DragonEscape.Game-End")
    public List<String> gameEndDragonsEscape = Arrays.asList(
            "&7&m---------------&7[&c&lDRAGON ESCAPE&7]&m---------------",
            " ",
            "&7Winner: %winner%",
            " ", "&7&m----------------------------------");

    /**
     * Stat tokens join a mode prefix and a stat with an underscore, as in %dragonEscape_wins% or
     * %dragons_gamesPlayed%, while %balance% stands alone. The list has eleven entries.
     */
    @ConfigOptions(name = "Messages.Player-Stats")
    public List<String> playerStats = Arrays.asList(
            "&7&m---------------&7[&c&lDragons&7]&m---------------",
            " ",
            "&8Dragon Escape Wins: &b%dragonEscape_wins%",
            "&8Dragon Escape Games: &b%dragonEscape_gamesPlayed%",
            " ",
            "&8Dragons Wins: &b%dragons_wins%",
            "&8Dragons Games: &b%dragons_gamesPlayed%",
            " ",
            "&8Balance: &b%balance%",
            " ", "&7&m----------------------------------");

    /**
     * Each mode has its own dragon display name, and both keys sit in the Messages.Dragons
     * section, including the DragonEscape one.
     */
    @ConfigOptions(name = "Messages.Dragons.Dragon-Name")
    public String dragonsDragonName = "&c&lDragon";

    @ConfigOptions(name = "Messages.Dragons.DragonEscape-Name")
    public String dragonsDragonEscape = "&4&lDragon";

    /* TimeUnits Config */
    @ConfigOptions(name = "Messages.TimeUnits.Milliseconds")
    public String milliseconds = "Milliseconds";

    /**
     * Like Milliseconds above, the unit words through Days and the Permanent word carry no tokens
     * or codes.
     */
    @ConfigOptions(name = "Messages.TimeUnits.Seconds")
    public String seconds = "Seconds";

    @ConfigOptions(name = "Messages.TimeUnits.Minutes")
    public String minutes = "Minutes";

    @ConfigOptions(name = "Messages.TimeUnits.Hours")
    public String hours = "Hours";

    @ConfigOptions(name = "Messages.TimeUnits.Days")
    public String days = "Days";

    @ConfigOptions(name = "Messages.TimeUnits.Permanent")
    public String permanent = "Permanent";

    /* Titles Config */
    @ConfigOptions(name = "Messages.Titles.Titles.Player-Eliminated")
    public String eliminatedTitle = "&b%player%";

    /**
     * Title keys are spread over three sections: Titles.Titles holds eliminated, join and left,
     * Title.Starting holds the countdown, and Subtitles holds join, starting and eliminated. Every
     * title has a subtitle counterpart except leftTitle.
     */
    @ConfigOptions(name = "Messages.Titles.Titles.Join")
    public String joinTitle = "&eYou are playing on map:";

    @ConfigOptions(name = "Messages.Titles.Titles.Left")
    public String leftTitle = "&eYou left the game";

    @ConfigOptions(name = "Messages.Titles.Title.Starting")
    public String startingCountdownTitle = "&eGame starts in:";

    /**
     * The join subtitle carries only the %mapname% token after a code, under the join title's
     * fixed text.
     */
    @ConfigOptions(name = "Messages.Titles.Subtitles.Join")
    public String joinSubTitle = "&b%mapname%";

    @ConfigOptions(name = "Messages.Titles.Subtitles.Starting")
    public String startingCountdownSubtitle = "&e%time%";

    @ConfigOptions(name = "Messages.Titles.Subtitles.Player-Eliminated")
    public String eliminatedSubTitle = "&7was eliminated!";
    /* ---------------    Sign stuff   --------------------*/

    @ConfigOptions(name = "Messages.Sign.Line.1-Dragons")
    public String signline1 = "&7[&cDragons&7]";

    /**
     * There are two alternative first lines, one per mode, while lines two to four are shared.
     * Line two is the %state% token alone.
     */
    @ConfigOptions(name = "Messages.Sign.Line.Dragon-Escape")
    public String signline1DE = "&7[&cDragon Escape&7]";

    @ConfigOptions(name = "Messages.Sign.Line.2")
    public String signline2 = "%state%";

    @ConfigOptions(name = "Messages.Sign.Line.3")
    public String signline3 = "%mapname%";

    @ConfigOptions(name = "Messages.Sign.Line.4")
    public String signline4 = "%players%/%maxplayers%";

    /**
     * These are the sign state labels for waiting, starting, in game and ending; a restoring label
     * lives further down under the same Messages.Sign.State section.
     */
    @ConfigOptions(name = "Messages.Sign.State.Waiting")
    public String waitingSign = "&aWAITING";

    @ConfigOptions(name = "Messages.Sign.State.Starting")
    public String startingSign = "&6STARTING";

    @ConfigOptions(name = "Messages.Sign.State.InGame")
    public String ingameSign = "&cIN GAME";

    @ConfigOptions(name = "Messages.Sign.State.Ending")
    public String endingSign = "&4ENDING";
    /* ---------------    MOTD stuff   --------------------*/

    @ConfigOptions(name = "Messages.Motd.State.Waiting")
    public String waitingMotd = "&aWAITING";

    /**
     * The MOTD labels repeat the sign states with the same default text, but no restoring MOTD key
     * exists.
     */
    @ConfigOptions(name = "Messages.Motd.State.Starting")
    public String startingMotd = "&6STARTING";

    @ConfigOptions(name = "Messages.Motd.State.InGame")
    public String ingameMotd = "&cIN GAME";

    @ConfigOptions(name = "Messages.Motd.State.Ending")
    public String endingMotd = "&4ENDING";

    /**
     * Although it is declared among the MOTD fields, this field is keyed under
     * Messages.Sign.State, beside the other sign labels.
     */
    @ConfigOptions(name = "Messages.Sign.State.Restoring")
    public String resettingSign = "&8RESTORING";

    /**
     * The lobby layout has ten entries and the game layout nine, and single-space entries repeat
     * within each list. The lobby uses %gamemode%, %minplayers% and %capitalize_state%; the game
     * uses %time_left%, %specs% and %dragons%.
     */
    @ConfigOptions(name = "Scoreboard.Lobby-Format")
    public List<String> lobbyBoard = Arrays.asList(
            " ",
            "Mode: &a%gamemode%",
            " ",
            "Map: &a%mapname%",
            "Players: &b%players%/%maxplayers%",
            "Needed: &b%minplayers%",
            " ",
            "State: %capitalize_state%",
            " ",
            "yourserver.com");

    @ConfigOptions(name = "Scoreboard.Dragons-Scoreboard-Format")
    public List<String> dragonsScoreboard = Arrays.asList(
            " ",
            "Time Left: &a%time_left%",
            " ",
            "Players: &b%players%",
            "Specs: &b%specs%",
            " ",
            "Dragons: &b%dragons%",
            " ",
            "yourserver.com");

    /**
     * There is one scoreboard title per mode, both keyed inside Messages, apart from the
     * Scoreboard section that holds the layouts.
     */
    @ConfigOptions(name = "Messages.Dragons-Scoreboard.Title")
    public String gameBoardTitle = "&e&lDRAGONS";

    @ConfigOptions(name = "Messages.DragonEscape-Scoreboard.Title")
    public String gameBoardTitleEscape = "&e&lDRAGON ESCAPE";

    /**
     * noData and loadingData are plain labels, while the wins format below takes %position%,
     * %player% and %wins%.
     */
    @ConfigOptions(name = "Messages.Leaderboard.No-Data")
    public String noData = "&7Waiting...";

    @ConfigOptions(name = "Messages.Leaderboard.Loading-Data")
    public String loadingData = "&7Loading...";

    @ConfigOptions(name = "Messages.Leaderboard.Wins-Format")
    public String winsLBFormat = "&e%position%. &b%player% &7- &e%wins% &7wins";

    @ConfigOptions(name = "Messages.Menus.Spectator-Name")
    public String spectatorMenu = "&7Alive Players";
}
