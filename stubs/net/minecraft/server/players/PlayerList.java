// Stand-in for the game, kept in stubs/: the players online.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The exact online name, or null. */
    public ServerPlayer getPlayerByName(String name) {
        // Case matters here; the game's lookup ignores case.
        return players.stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElse(null);
    }
}
