// Stand-in for the game, kept in stubs/: the server's world folder, its three dimensions and its
// players. What players see and what happens to them is printed to the console, a line each.
package net.minecraft.server;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinecraftServer {
    public final PrintStream console;
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    public MinecraftServer(Path worldFolder, PrintStream console) {
        this.worldFolder = worldFolder;
        this.console = console;
        for (String dimension : List.of("overworld", "the_nether", "the_end")) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    /** Null for a dimension this server does not have. */
    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Runs the task as the server thread would: never while the console handles a line. */
    public synchronized void execute(Runnable task) {
        // Runs the task at once on the caller's thread, unlike the game's server, which queues a
        // task from another thread for the server thread.
        task.run();
    }

    public List<String> getPlayerNames() {
        return playerList.getPlayers().stream().map(ServerPlayer::getScoreboardName).toList();
    }
}
