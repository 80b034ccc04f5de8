// Stand-in server console, kept in stubs/: does the host's part and no more. It loads the mods
// named by fabric.mod.json, registers their commands, and reads lines from standard input:
//   join NAME [X Y Z [DIMENSION]]   leave NAME   NAME /COMMAND ...   NAME tab /PARTIAL
//   NAME put SLOT ITEM COUNT   NAME close
// Its one optional argument is the world folder (default world/).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * The game's own Main is only a static launcher that boots a full dedicated server; this one is
 * also built as an object that tests drive line by line through handle.
 */
public class Main {
    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Main(Path worldFolder, PrintStream console) throws Exception {
        server = new MinecraftServer(worldFolder, console);
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only the main entrypoints run here; Fabric Loader on a dedicated server also runs
            // those listed under server.
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        // Commands are registered once here, whereas the game fires this callback again whenever
        // it rebuilds its dispatcher on a data reload.
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) {
            callback.register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.DEDICATED);
        }
    }

    public void handle(String line) {
        server.execute(() -> handleLine(line));
    }

    private void handleLine(String line) {
        String[] words = line.split(" ");
        if (words[0].equals("join")) {
            ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words.length > 5 ? words[5] : "overworld")));
            Vec3 position = words.length > 4 ? new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])) : new Vec3(0, 64, 0);
            server.getPlayerList().getPlayers().add(new ServerPlayer(server, words[1], level, position));
            return;
        }
        if (words[0].equals("leave")) {
            ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
            server.getPlayerList().getPlayers().remove(player);
            for (ServerPlayConnectionEvents.Disconnect listener : ServerPlayConnectionEvents.DISCONNECT.listeners()) {
                listener.onPlayDisconnect(new ServerGamePacketListenerImpl(player), server);
            }
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(words[0]);
        String rest = line.substring(words[0].length() + 1);
        CommandSourceStack source = new CommandSourceStack(server, player);
        if (rest.startsWith("/")) {
            try {
                dispatcher.execute(rest.substring(1), source);
            } catch (CommandSyntaxException e) {
                player.sendSystemMessage(Component.literal("Unknown or incomplete command"));
            }
        } else if (words[1].equals("tab")) {
            server.console.println(words[0] + " tab: " + String.join(", ", dispatcher.getCompletionSuggestions(rest.substring(5), source)));
        } else if (words[1].equals("put")) {
            player.containerMenu.getSlot(Integer.parseInt(words[2])).set(new ItemStack(words[3], Integer.parseInt(words[4])));
        } else if (words[1].equals("close")) {
            player.closeContainer();
        }
    }

    public static void main(String[] args) throws Exception {
        Main main = new Main(Path.of(args.length > 0 ? args[0] : "world"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                main.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Could not run: " + line);
            }
        }
        // The end of input stops the server, and the mod's expiry thread with it.
        System.exit(0);
    }
}
