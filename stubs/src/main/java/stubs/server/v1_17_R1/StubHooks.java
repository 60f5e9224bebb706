// Stands in for the Vault, PlaceholderAPI and HolographicDisplays plug-ins that are always present on the stand-in server.
package stubs.server.v1_17_R1;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.gmail.filoghost.holographicdisplays.api.HologramsAPI;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

final class StubHooks {
    private StubHooks() {
    }

    static List<JavaPlugin> create() {
        return Arrays.asList(new Vault(), new PlaceholderAPI(), new HolographicDisplays());
    }

    /** The Vault economy's balance of the player, or "none" without an economy. */
    static String balance(OfflinePlayer player) {
        RegisteredServiceProvider<Economy> economy = StubServer.get().getServicesManager()
                .getRegistration(Economy.class);
        return economy == null ? "none" : String.valueOf(economy.getProvider().getBalance(player));
    }

    /** The text with the %identifier_params% placeholders of registered expansions filled for the player. */
    static String expandPlaceholders(StubServer server, String name, String text) {
        OfflinePlayer player = server.findPlayer(name);
        if (player == null) {
            UUID id = StubPlayer.uuidOf(name);
            player = new StubPlayer.Offline(server, id, server.knownNames.getOrDefault(id, name));
        }
        return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player, text);
    }

    /** The text with each registered hologram placeholder replaced by its replacer's value. */
    static String expandHolograms(String text) {
        return HologramsAPI.replacePlaceholders(text);
    }

    /** Vault: registers an in-memory economy (balances per player, starting at 0) with the services manager. */
    static class Vault extends JavaPlugin {
        @Override
        public void onEnable() {
            getServer().getServicesManager().register(Economy.class, new Bank(), this, ServicePriority.Normal);
        }
    }

    /** PlaceholderAPI: expansions register themselves through PlaceholderExpansion.register(). */
    static class PlaceholderAPI extends JavaPlugin {
    }

    /** HolographicDisplays: placeholders register themselves through HologramsAPI.registerPlaceholder. */
    static class HolographicDisplays extends JavaPlugin {
    }

    /** Balances by player UUID; a withdrawal larger than the balance fails. */
    static class Bank implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) {
                return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE,
                        "Cannot withdraw negative funds");
            }
            if (balance < amount) {
                return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
            }
            balances.put(player.getUniqueId(), balance - amount);
            return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            double balance = getBalance(player);
            if (amount < 0) {
                return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE,
                        "Cannot deposit negative funds");
            }
            balances.put(player.getUniqueId(), balance + amount);
            return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
        }
    }
}
