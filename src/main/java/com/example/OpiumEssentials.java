/*
 * Adds server commands for portable crafting menus, named per-player homes, a /back command and
 * player-to-player teleport requests, and keeps the state those commands share. Each home command
 * loads the whole home table from a JSON file in the world folder, changes this player's entry in
 * the nested map, and writes the whole table back. Teleports to homes and accepted requests go
 * through performTeleport, and /back writes the same cache itself, so each teleport made by these
 * commands first records the player's departure point in LAST_POSITIONS. Teleport requests stay in
 * PENDING_TPA_REQUESTS from /tpa or /tpahere until /tpacc, /tpden or a one-minute expiry task
 * removes them. Expiry is timed on SCHEDULER's own thread but carried out on the server thread,
 * the same thread the commands run on. onInitialize wires up command registration and disconnect
 * cleanup when the mod is loaded.
 */
package com.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

public class OpiumEssentials implements ModInitializer {
    /**
     * Used as the logger's name, so log output from these commands is grouped under the mod id.
     */
    public static final String MOD_ID = "opium-essentials";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // INTERNAL TELEPORT CACHE MANAGERS
    private static class TpaRequest {
        /**
         * Accepting a request reads isTpa to decide who moves. The expiry task matches a request
         * by Map.remove(key, value), which compares with equals, and TpaRequest keeps Object's
         * identity-based equals, so only the very instance that was scheduled can be expired.
         */
        public String senderName;
        public UUID senderUuid;
        public UUID receiverUuid;
        public boolean isTpa; // true means sender goes to receiver, false means receiver goes to sender

        public TpaRequest(String senderName, UUID senderUuid, UUID receiverUuid, boolean isTpa) {
            this.senderName = senderName;
            this.senderUuid = senderUuid;
            this.receiverUuid = receiverUuid;
            this.isTpa = isTpa;
        }
    }

    /**
     * Outer key is the receiver's UUID. Inner key is the requester's scoreboard name, so each
     * requester can have at most one pending request per receiver. Inner maps are concurrent.
     * Expiry tasks remove entries as they expire, on the server thread.
     */
    private static final Map<UUID, Map<String, TpaRequest>> PENDING_TPA_REQUESTS = new ConcurrentHashMap<>();
    /**
     * In-memory map from player UUID to the place they left on their last teleport through these
     * commands. It is dropped when the player disconnects and is never saved, so /back does not
     * work across a logout or a server restart.
     */
    private static final Map<UUID, LastPos> LAST_POSITIONS = new ConcurrentHashMap<>();
    /**
     * One thread times every request expiry. Expiry tasks run one at a time, in order of their
     * due time. It is a daemon thread, so it never keeps a stopped server's process alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "opium-essentials-tpa-expiry");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Snapshot of where a player stood before a teleport. It holds the dimension as its identifier
     * string plus exact coordinates and both view angles, so /back can restore the position and
     * the direction the player was facing.
     */
    public static class LastPos {
        public String dimension;
        public double x, y, z;
        public float yRot, xRot;

        public LastPos(ServerLevel level, Vec3 pos, float yRot, float xRot) {
            // dimension().identifier() gives a namespaced id such as minecraft:overworld, which
            // getDimensionKey parses back into a key.
            this.dimension = level.dimension().identifier().toString();
            this.x = pos.x;
            this.y = pos.y;
            this.z = pos.z;
            this.yRot = yRot;
            this.xRot = xRot;
        }

        /**
         * The key is rebuilt from the stored string on each call. The server's getLevel gives null
         * for a key with no loaded level, and /back checks for that before teleporting.
         */
        public ResourceKey<Level> getDimensionKey() {
            return ResourceKey.create(Registries.DIMENSION, Identifier.parse(this.dimension));
        }

        public Vec3 getVec3() {
            return new Vec3(this.x, this.y, this.z);
        }
    }

    // PERSISTENT HOMES CLASSES
    public static class HomePos {
        /**
         * Home record in the exact shape Gson writes to the file: a dimension identifier and
         * integer block coordinates. A home keeps only the block the player stood in, not their
         * exact position or facing.
         */
        public String dimension;
        public int x, y, z;

        public HomePos(String dimension, int x, int y, int z) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * blockPosition floors each coordinate, so a player standing at x = -2.3 gets a home at
         * block x = -3, and one at x = 10.9 gets block x = 10.
         */
        public HomePos(ResourceKey<Level> dimKey, BlockPos pos) {
            this.dimension = dimKey.identifier().toString();
            this.x = pos.getX();
            this.y = pos.getY();
            this.z = pos.getZ();
        }

        public ResourceKey<Level> getDimensionKey() {
            return ResourceKey.create(Registries.DIMENSION, Identifier.parse(this.dimension));
        }

        public BlockPos getBlockPos() {
            return new BlockPos(this.x, this.y, this.z);
        }
    }

    /**
     * Reads and writes the whole home table as one JSON object shaped {player UUID string: {home
     * name: {dimension, x, y, z}}}. There is no cache, so every home command and every
     * tab-completion request for a home name reads the file again, and every change rewrites it in
     * full.
     */
    public static class HomeStorageManager {
        /**
         * Pretty printing changes only the layout of the written JSON; reading accepts either
         * layout.
         */
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

        /**
         * The world root path is the same for every dimension of a server, so homes set in any
         * dimension end up in this one file. The data directory is created on first use so that
         * the later FileWriter has a folder to write into.
         */
        private static File getFile(ServerLevel level) {
            Path worldDir = level.getServer().getWorldPath(LevelResource.ROOT);
            File dataDir = worldDir.resolve("data").toFile();
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            return new File(dataDir, "opium_player_homes.json");
        }

        public static Map<String, Map<String, HomePos>> loadHomes(ServerLevel level) {
            File file = getFile(level);
            // A missing file gives a fresh mutable map, so the first /sethome on a world can add
            // to it and create the file on save.
            if (!file.exists()) {
                return new HashMap<>();
            }
            try (FileReader reader = new FileReader(file)) {
                java.lang.reflect.Type type = new TypeToken<Map<String, Map<String, HomePos>>>() {}.getType();
                Map<String, Map<String, HomePos>> data = GSON.fromJson(reader, type);
                // Gson returns null when the file is empty; that case also becomes a fresh mutable
                // map instead of a null the callers would have to check.
                return data != null ? data : new HashMap<>();
            } catch (IOException e) {
                LOGGER.error("Failed to load world player homes!", e);
                // A read error is logged and treated as "no homes". The map returned cannot be
                // changed, so a caller that adds a home fails instead of saving over the file.
                return Map.of();
            }
        }

        /**
         * FileWriter truncates the file and writes the map given in its place, so callers must
         * pass the full table they loaded, not just one player's entry. A write failure is logged
         * here and is not reported back to the caller.
         */
        public static void saveHomes(ServerLevel level, Map<String, Map<String, HomePos>> homes) {
            File file = getFile(level);
            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(homes, writer);
            } catch (IOException e) {
                LOGGER.error("Failed to save world player homes!", e);
            }
        }
    }

    // SHARED TELEPORT ENGINE (records the previous position for /back)
    private static void performTeleport(ServerPlayer player, ServerLevel targetWorld, Vec3 pos) {
        // The departure point is saved before the move, so a later /back returns here. The
        // transition keeps the player's current view angles, clears their motion with Vec3.ZERO,
        // treats pos as absolute because the relative set is empty, and runs no extra step after
        // arrival.
        LAST_POSITIONS.put(player.getUUID(), new LastPos(player.level(), player.position(), player.getYRot(), player.getXRot()));
        player.teleport(new TeleportTransition(targetWorld, pos, Vec3.ZERO, player.getYRot(), player.getXRot(), java.util.Set.of(), TeleportTransition.DO_NOTHING));
    }

    @Override
    public void onInitialize() {
        LOGGER.info("Opium Essentials initializing...");

        // Clean up memory cache when players log off
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Only the /back cache is cleared at logout; pending teleport requests from or to this
            // player stay until they are answered or expire.
            LAST_POSITIONS.remove(handler.player.getUUID());
        });

        // Every command registered below returns 1 on success and 0 on failure. When the source is
        // not a player, as from the server console, getPlayer gives null and the command does
        // nothing.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // WORKBENCHES & ENDER CHEST
            dispatcher.register(literal("enderchest").executes(context -> {
                // Opens the player's own ender chest container in a three-row chest menu, so items
                // moved here are the same ones a placed ender chest shows. No block is needed to
                // use it.
                ServerPlayer player = context.getSource().getPlayer();
                if (player != null) {
                    player.openMenu(new SimpleMenuProvider((syncId, inventory, p) -> ChestMenu.threeRows(syncId, inventory, player.getEnderChestInventory()), Component.literal("Ender Chest")));
                }
                return 1;
            }));

            dispatcher.register(literal("anvil").executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (player != null) {
                    // ContainerLevelAccess.NULL ties the menu to no block, so it is not closed for
                    // being far from one. On close the override hands the input slots back to the
                    // player, so items left there are not lost with the discarded menu.
                    player.openMenu(new SimpleMenuProvider((syncId, inventory, p) -> new AnvilMenu(syncId, inventory, ContainerLevelAccess.NULL) {
                        @Override
                        public void removed(Player playerEntity) {
                            super.removed(playerEntity);
                            this.clearContainer(playerEntity, this.inputSlots);
                        }
                    }, Component.literal("Repair & Name")));
                }
                return 1;
            }));

            dispatcher.register(literal("grindstone").executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (player != null) {
                    // Uses the same no-block setup as the anvil. Instead of clearContainer, the
                    // override below moves every non-empty stack in the menu's first three slots
                    // back into the player's inventory when the menu closes.
                    player.openMenu(new SimpleMenuProvider((syncId, inventory, p) -> new GrindstoneMenu(syncId, inventory, ContainerLevelAccess.NULL) {
                        @Override
                        public void removed(Player playerEntity) {
                            super.removed(playerEntity);
                            // The grindstone's own slots are added before the player's inventory
                            // slots, so indexes 0 to 2 reach only the grindstone's slots.
                            for (int i = 0; i < 3; ++i) {
                                Slot slot = this.getSlot(i);
                                if (slot != null && !slot.getItem().isEmpty()) {
                                    ItemStack stack = slot.getItem();
                                    // The slot is emptied before the stack is handed over, so the
                                    // same stack is never held by both the slot and the inventory.
                                    slot.set(ItemStack.EMPTY);
                                    playerEntity.getInventory().placeItemBackInInventory(stack);
                                }
                            }
                        }
                    }, Component.literal("Grindstone")));
                }
                return 1;
            }));

            dispatcher.register(literal("stonecutter").executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (player != null) {
                    player.openMenu(new SimpleMenuProvider((syncId, inventory, p) -> new StonecutterMenu(syncId, inventory, ContainerLevelAccess.NULL){
                        @Override
                        public void removed(Player playerEntity) {
                            super.removed(playerEntity);
                            // The stonecutter's input container is returned to the player on
                            // close, following the same pattern as the anvil.
                            this.clearContainer(playerEntity, this.container);
                        }
                    }, Component.literal("Stonecutter")));
                }
                return 1;
            }));

            dispatcher.register(literal("wastebin").executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (player != null) {
                    // A new empty 27-slot container is made on every use and nothing else refers
                    // to it, so whatever is left in it when the menu closes is discarded along
                    // with it.
                    SimpleContainer wastebinInventory = new SimpleContainer(27);
                    player.openMenu(new SimpleMenuProvider((syncId, inventory, p) -> ChestMenu.threeRows(syncId, inventory, wastebinInventory), Component.literal("Wastebin Nimbus7 Concept")));
                }
                return 1;
            }));

            dispatcher.register(literal("suicide").executes(context -> {
                ServerPlayer player = context.getSource().getPlayer();
                if (player != null) {
                    // Setting health to zero makes the game treat the player as dead through its
                    // normal death handling, without any damage being dealt.
                    player.setHealth(0.0F);
                }
                return 1;
            }));

            //PLAYER HOMES
            dispatcher.register(literal("sethome").then(argument("homename", StringArgumentType.word()).executes(context -> {
                // Home names are single words (StringArgumentType.word). The flow is: load the
                // whole table, get or create this player's map under their UUID string, refuse a
                // duplicate name or a fourth home, then save the whole table. A name already in
                // use is refused rather than overwritten, so moving a home takes /delhome and then
                // /sethome.
                ServerPlayer player = context.getSource().getPlayer();
                if (player == null) return 0;
                    String homeName = StringArgumentType.getString(context, "homename");
                    ServerLevel serverLevel = player.level();
                    String uuidKey = player.getUUID().toString();

                    Map<String, Map<String, HomePos>> allHomes = HomeStorageManager.loadHomes(serverLevel);
                    // Keying by UUID string keeps a player's homes when their name changes. The
                    // inner map is the same object that is held in allHomes, so putting into it
                    // changes what saveHomes writes.
                    Map<String, HomePos> homes = allHomes.computeIfAbsent(uuidKey, k -> new HashMap<>());

                    if (homes.containsKey(homeName)) {
                        player.sendSystemMessage(Component.literal("Error: " + homeName + " already exists!").withStyle(ChatFormatting.RED));
                        return 0;
                    }
                    // The limit is checked after the duplicate test. With homes a, b and c set,
                    // /sethome a reports that a exists, while /sethome d reports the limit because
                    // the size 3 is >= 3.
                    if (homes.size() >= 3) {
                        player.sendSystemMessage(Component.literal("Error: You have reached the maximum limit of 3 homes!").withStyle(ChatFormatting.RED));
                        return 0;
                    }

                    homes.put(homeName, new HomePos(serverLevel.dimension(), player.blockPosition()));
                    HomeStorageManager.saveHomes(serverLevel, allHomes);
                    player.sendSystemMessage(Component.literal("Home '" + homeName + "' successfully set!"));
                    return 1;
                })));

                // Suggestions read the file on each request and offer only this player's own home
                // names. A player with no entry gets no suggestions, but may still type any word.
                dispatcher.register(literal("home").then(argument("homename", StringArgumentType.word()).suggests((context, builder) -> {
                        ServerPlayer player = context.getSource().getPlayer();
                        if (player == null) return builder.buildFuture();
                        ServerLevel serverLevel = player.level();
                        Map<String, Map<String, HomePos>> allHomes = HomeStorageManager.loadHomes(serverLevel);
                        Map<String, HomePos> homes = allHomes.get(player.getUUID().toString());
                            if (homes != null) {
                                return SharedSuggestionProvider.suggest(homes.keySet(), builder);
                            }
                            return builder.buildFuture();
                }).executes(context -> {
                    // Finds the home under the player's UUID and the given name, resolves its
                    // dimension on the server, and teleports to the centre of the stored block.
                    // For example, block (10, 64, -3) becomes (10.5, 64, -2.5), standing on the
                    // block's lower face.
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return 0;
                        String homeName = StringArgumentType.getString(context, "homename");
                        ServerLevel serverLevel = player.level();
                        String uuidKey = player.getUUID().toString();
                        Map<String, Map<String, HomePos>> allHomes = HomeStorageManager.loadHomes(serverLevel);
                        Map<String, HomePos> homes = allHomes.get(uuidKey);

                        if (homes != null && homes.containsKey(homeName)) {
                                HomePos homePos = homes.get(homeName);
                                    ServerLevel targetWorld = context.getSource().getServer().getLevel(homePos.getDimensionKey());
                                        // When the stored dimension is not loaded on this server,
                                        // the command returns 0 without sending the player any
                                        // message.
                                        if (targetWorld != null) {
                                                BlockPos bp = homePos.getBlockPos();
                                                performTeleport(player, targetWorld, new Vec3(bp.getX() + 0.5, bp.getY(), bp.getZ() + 0.5));
                                                player.sendSystemMessage(Component.literal("Teleported to home '" + homeName + "'."));
                                                return 1;
                                        }
                                        return 0;
                                    }
                                    player.sendSystemMessage(Component.literal("Error: Home '" + homeName + "' does not exist!").withStyle(ChatFormatting.RED));
                                    return 0;
                                })));

                // Offers the same per-player suggestions as /home, read from the file again.
                dispatcher.register(literal("delhome").then(argument("homename", StringArgumentType.word()).suggests((context, builder) -> {
                                ServerPlayer player = context.getSource().getPlayer();
                                if (player == null) return builder.buildFuture();
                                    ServerLevel serverLevel = player.level();
                                    Map<String, Map<String, HomePos>> allHomes = HomeStorageManager.loadHomes(serverLevel);
                                    Map<String, HomePos> homes = allHomes.get(player.getUUID().toString());
                                    if (homes != null) {
                                        return SharedSuggestionProvider.suggest(homes.keySet(), builder);
                                    }
                                    return builder.buildFuture();
                                }).executes(context -> {
                                    // Deleting from this player's inner map and then saving the
                                    // whole table makes the deletion persist. A player whose last
                                    // home is removed keeps an empty object in the file, which
                                    // /homelist treats the same as having no homes.
                                    ServerPlayer player = context.getSource().getPlayer();
                                        if (player == null) return 0;
                                            String homeName = StringArgumentType.getString(context, "homename");
                                            ServerLevel serverLevel = player.level();
                                            String uuidKey = player.getUUID().toString();

                                            Map<String, Map<String, HomePos>> allHomes = HomeStorageManager.loadHomes(serverLevel);
                                            Map<String, HomePos> homes = allHomes.get(uuidKey);

                                            if (homes != null && homes.containsKey(homeName)) {
                                                homes.remove(homeName);
                                                HomeStorageManager.saveHomes(serverLevel, allHomes);
                                                player.sendSystemMessage(Component.literal("Home '" + homeName + "' has been deleted."));
                                            return 1;
                                            }
                                            player.sendSystemMessage(Component.literal("Error: Home '" + homeName + "' does not exist!").withStyle(ChatFormatting.RED));
                                            return 0;
                                        })));

                // Lists this player's home names joined with commas. A missing or empty map counts
                // as no homes, and the command then returns 0 with an error message.
                dispatcher.register(literal("homelist").executes(context -> {
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return 0;
                    ServerLevel serverLevel = player.level();
                    Map<String, Map<String, HomePos>> allHomes = HomeStorageManager.loadHomes(serverLevel);
                    Map<String, HomePos> homes = allHomes.get(player.getUUID().toString());

                    if (homes != null && !homes.isEmpty()) {
                        player.sendSystemMessage(Component.literal("Your Homes: " + String.join(", ", homes.keySet())).withStyle(ChatFormatting.GREEN));
                        return 1;
                    }
                    player.sendSystemMessage(Component.literal("You have no homes set.").withStyle(ChatFormatting.RED));
                    return 0;
                }));

                // TP COMMANDS
                dispatcher.register(literal("back").executes(context -> {
                    // Unlike performTeleport, this restores the saved view angles as well. It also
                    // first replaces the saved entry with the current spot, so after teleporting
                    // from A to B, /back goes to A and a second /back goes to B again, swapping
                    // between the two each time.
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player == null) return 0;
                    LastPos lastPos = LAST_POSITIONS.get(player.getUUID());
                    if (lastPos == null) {
                        player.sendSystemMessage(Component.literal("Could not resolve previous position").withStyle(ChatFormatting.RED));
                        return 0;
                    }

                    // If the saved dimension is not loaded, the saved entry is kept and the same
                    // error as for a missing entry is shown.
                    ServerLevel targetWorld = context.getSource().getServer().getLevel(lastPos.getDimensionKey());
                    if (targetWorld != null) {
                        LAST_POSITIONS.put(player.getUUID(), new LastPos(player.level(), player.position(), player.getYRot(), player.getXRot()));
                        player.teleport(new TeleportTransition(targetWorld, lastPos.getVec3(), Vec3.ZERO, lastPos.yRot, lastPos.xRot, java.util.Set.of(), TeleportTransition.DO_NOTHING));
                        player.sendSystemMessage(Component.literal("Teleported back to your previous location."));
                        return 1;
                    }
                    player.sendSystemMessage(Component.literal("Could not resolve previous position").withStyle(ChatFormatting.RED));
                    return 0;
                }));

                // CREDITS
                dispatcher.register(literal("opium").executes(context -> {
                    // Sends a fixed information text in aqua to the player. It takes no arguments.
                    ServerPlayer player = context.getSource().getPlayer();
                    if (player != null) {
                        player.sendSystemMessage(Component.literal("Opium-Essentials\u00a9 2026\nVersion: mc26.2+maj02+1.0\nBy Nimbus7").withStyle(ChatFormatting.AQUA));
                    }
                    return 1;
                }));

                // PLAYER TP REQUESTS
                dispatcher.register(literal("tpa").then(argument("playerUsername", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(context.getSource().getServer().getPlayerNames(), builder))
                        .executes(context -> {
                            // A player with any incoming request still waiting must answer it
                            // before sending one. Empty inner maps stay in the outer map after
                            // their requests are removed, so this check needs both the null test
                            // and isEmpty. After that, the target is found by name among online
                            // players, and requests to oneself are refused.
                            ServerPlayer sender = context.getSource().getPlayer();
                            if (sender == null) return 0;
                            Map<String, TpaRequest> senderIncoming = PENDING_TPA_REQUESTS.get(sender.getUUID());
                            if (senderIncoming != null && !senderIncoming.isEmpty()) {
                                sender.sendSystemMessage(Component.literal("Error: You have pending teleport requests to answer before sending one.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            String targetName = StringArgumentType.getString(context, "playerUsername");
                            ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(targetName);
                            if (target == null) {
                                sender.sendSystemMessage(Component.literal("Error: Player '" + targetName + "' is not online.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            if (sender.getUUID().equals(target.getUUID())) {
                                sender.sendSystemMessage(Component.literal("Error: You cannot send a teleport request to yourself.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            String senderName = sender.getScoreboardName();
                            // computeIfAbsent creates the target's inner map on its first request.
                            // Outer entries are never removed, only emptied, which the sending
                            // check above allows for.
                            Map<String, TpaRequest> targetRequests = PENDING_TPA_REQUESTS.computeIfAbsent(target.getUUID(), k -> new ConcurrentHashMap<>());
                            // Only one request per sender and target may wait at a time, whichever
                            // of /tpa or /tpahere made it. The sender's scoreboard name is the
                            // key, and /tpacc and /tpden must be given that name.
                            if (targetRequests.containsKey(senderName)) {
                                sender.sendSystemMessage(Component.literal("Error: You already have a pending teleport request to " + targetName + ".").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            // isTpa is true here, so on acceptance the sender is moved to the
                            // target.
                            TpaRequest request = new TpaRequest(senderName, sender.getUUID(), target.getUUID(), true);
                            targetRequests.put(senderName, request);
                            sender.sendSystemMessage(Component.literal("Teleport request sent to " + targetName + "."));
                            target.sendSystemMessage(Component.literal(senderName + " requests that they TP to you. Do you accept?").withStyle(ChatFormatting.GREEN));

                            // Schedule a one-minute background trigger to expire unresponded requests.
                            // The expiry itself runs on the server thread, like the commands.
                            SCHEDULER.schedule(() -> context.getSource().getServer().execute(() -> {
                                Map<String, TpaRequest> activeRequests = PENDING_TPA_REQUESTS.get(target.getUUID());
                                // Only this request expires, and only while it is still stored.
                                // If it was already accepted or denied, a newer request from the
                                // same sender stays and no expiry message is sent.
                                if (activeRequests != null && activeRequests.remove(senderName, request)) {
                                    // Both players get the same expiry text naming the sender. The
                                    // player objects captured when the request was made are used,
                                    // not looked up again by name.
                                    sender.sendSystemMessage(Component.literal("TP Request from " + senderName + " has expired!").withStyle(ChatFormatting.RED));
                                    target.sendSystemMessage(Component.literal("TP Request from " + senderName + " has expired!").withStyle(ChatFormatting.RED));
                                }
                            }), 60, java.util.concurrent.TimeUnit.SECONDS);
 
                            // Returns 1 as soon as the request is stored; the outcome comes later
                            // through /tpacc, /tpden or expiry.
                            return 1;
                        })));

                dispatcher.register(literal("tpahere").then(argument("playerUsername", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(context.getSource().getServer().getPlayerNames(), builder))
                        .executes(context -> {
                            // Makes the same checks and stores the request the same way as /tpa.
                            // The only difference is isTpa false, so on acceptance the target is
                            // moved to the sender.
                            ServerPlayer sender = context.getSource().getPlayer();
                            if (sender == null) return 0;
                            Map<String, TpaRequest> senderIncoming = PENDING_TPA_REQUESTS.get(sender.getUUID());
                            if (senderIncoming != null && !senderIncoming.isEmpty()) {
                                sender.sendSystemMessage(Component.literal("Error: You have pending teleport requests to answer before sending one.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            String targetName = StringArgumentType.getString(context, "playerUsername");
                            ServerPlayer target = context.getSource().getServer().getPlayerList().getPlayerByName(targetName);
                            if (target == null) {
                                sender.sendSystemMessage(Component.literal("Error: Player '" + targetName + "' is not online.").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            if (sender.getUUID().equals(target.getUUID())) {
                                sender.sendSystemMessage(Component.literal("Error: You cannot send a teleport request to yourself.").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            String senderName = sender.getScoreboardName();
                            Map<String, TpaRequest> targetRequests = PENDING_TPA_REQUESTS.computeIfAbsent(target.getUUID(), k -> new ConcurrentHashMap<>());
                            if (targetRequests.containsKey(senderName)) {
                                sender.sendSystemMessage(Component.literal("Error: You already have a pending teleport request to " + targetName + ".").withStyle(ChatFormatting.RED));
                                return 0;
                            }

                            TpaRequest request = new TpaRequest(senderName, sender.getUUID(), target.getUUID(), false);
                            targetRequests.put(senderName, request);
                            sender.sendSystemMessage(Component.literal("Teleport request sent to " + targetName + "."));
                            target.sendSystemMessage(Component.literal(senderName + " requests that you TP to them. Do you accept?").withStyle(ChatFormatting.GREEN));

                            // Schedule a one-minute background trigger to expire unresponded requests.
                            // The expiry itself runs on the server thread, like the commands.
                            SCHEDULER.schedule(() -> context.getSource().getServer().execute(() -> {
                                Map<String, TpaRequest> activeRequests = PENDING_TPA_REQUESTS.get(target.getUUID());
                                // Expiry works as in /tpa: after 60 seconds, on the server thread,
                                // it removes only the request instance made by this call.
                                if (activeRequests != null && activeRequests.remove(senderName, request)) {
                                    sender.sendSystemMessage(Component.literal("TP Request from " + senderName + " has expired!").withStyle(ChatFormatting.RED));
                                    target.sendSystemMessage(Component.literal("TP Request from " + senderName + " has expired!").withStyle(ChatFormatting.RED));
                                }
                            }), 60, java.util.concurrent.TimeUnit.SECONDS);

                            return 1;
                        })));

                // TP CONFIRMATIONS
                dispatcher.register(literal("tpacc").then(argument("playerWhoRanTheCommand", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(context.getSource().getServer().getPlayerNames(), builder))
                        .executes(context -> {
                            // The argument must match the requester's scoreboard name exactly as
                            // stored, because it is the key in the receiver's inner map. The
                            // request is removed before the requester is looked up, so it is used
                            // up even when the requester has gone offline, and its pending expiry
                            // then finds nothing to remove.
                            ServerPlayer receiver = context.getSource().getPlayer();
                            if (receiver == null) return 0;

                            String requesterName = StringArgumentType.getString(context, "playerWhoRanTheCommand");
                            Map<String, TpaRequest> requests = PENDING_TPA_REQUESTS.get(receiver.getUUID());

                            if (requests != null && requests.containsKey(requesterName)) {
                                TpaRequest request = requests.remove(requesterName);
                                ServerPlayer requester = context.getSource().getServer().getPlayerList().getPlayerByName(requesterName);
                                if (requester == null) {
                                    receiver.sendSystemMessage(Component.literal("Error: " + requesterName + " is no longer online.").withStyle(ChatFormatting.RED));
                                    return 0;
                                }

                                // isTpa true moves the requester to where the receiver stands now;
                                // false moves the receiver to where the requester stands now.
                                // Positions are read when the request is accepted, not when it was
                                // sent, and the player who moves gets a /back entry through
                                // performTeleport.
                                if (request.isTpa) {
                                    performTeleport(requester, receiver.level(), receiver.position());
                                    requester.sendSystemMessage(Component.literal("Your teleport request was accepted. Teleporting..."));
                                    receiver.sendSystemMessage(Component.literal("Accepted teleport request from " + requesterName + "."));
                                } else {
                                    performTeleport(receiver, requester.level(), requester.position());
                                    receiver.sendSystemMessage(Component.literal("You accepted the request and teleported to " + requesterName + "."));
                                    requester.sendSystemMessage(Component.literal(receiver.getScoreboardName() + " accepted your request and teleported to you."));
                                }
                                return 1;
                            }
                            receiver.sendSystemMessage(Component.literal("Error: No pending teleport request from " + requesterName + ".").withStyle(ChatFormatting.RED));
                            return 0;
                        })));

                dispatcher.register(literal("tpden").then(argument("playerWhoRanTheCommand", StringArgumentType.word())
                        .suggests((context, builder) -> SharedSuggestionProvider.suggest(context.getSource().getServer().getPlayerNames(), builder))
                        .executes(context -> {
                            // Denying removes the request without teleporting anyone. The
                            // requester is told only if they are still online under that name. The
                            // pending expiry then finds nothing to remove, so no expiry message
                            // follows.
                            ServerPlayer receiver = context.getSource().getPlayer();
                            if (receiver == null) return 0;

                            String requesterName = StringArgumentType.getString(context, "playerWhoRanTheCommand");
                            Map<String, TpaRequest> requests = PENDING_TPA_REQUESTS.get(receiver.getUUID());

                            if (requests != null && requests.containsKey(requesterName)) {
                                requests.remove(requesterName);
                                receiver.sendSystemMessage(Component.literal("Denied teleport request from " + requesterName + "."));
                                ServerPlayer requester = context.getSource().getServer().getPlayerList().getPlayerByName(requesterName);
                                if (requester != null) {
                                    requester.sendSystemMessage(Component.literal("Your teleport request to " + receiver.getScoreboardName() + " was denied.").withStyle(ChatFormatting.RED));
                                }
                            return 1;
                        }
                        receiver.sendSystemMessage(Component.literal("Error: No pending teleport request from " + requesterName + ".").withStyle(ChatFormatting.RED));
                        return 0;
                })));
        });
    }
}
