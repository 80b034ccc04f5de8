/*
 * Drives the mod end to end through a single console created once in start. Tests type lines with
 * run, which returns only the text printed while those lines were handled. The server, world
 * folder and output buffer are static and shared by every test. Each test joins players under
 * names no other test uses, so their homes, requests and positions stay apart. Helpers read back a
 * player's inventory, position and homes file, and the expiry test waits on real time for
 * one-minute timers.
 */
package com.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Types lines into the stand-in server console, which loads the mod through its fabric.mod.json. */
class OpiumEssentialsTest {
    /**
     * Static, so JUnit makes one folder for the whole class before start runs; every test shares
     * it, and homesOf reads the mod's data file from it.
     */
    @TempDir
    static Path world;
    /**
     * Collects everything the console prints for all tests and is never cleared, so run and the
     * expiry test search it by position or by content.
     */
    private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream();
    private static Main server;

    @BeforeAll
    static void start() throws Exception {
        server = new Main(world, new PrintStream(OUTPUT, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what the console printed meanwhile. */
    private static String run(String... lines) {
        // Marks how much text existed before these lines: with 120 chars before and 160 after, the
        // returned slice is the last 40.
        int start = OUTPUT.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) {
            server.handle(line);
        }
        return OUTPUT.toString(StandardCharsets.UTF_8).substring(start);
    }

    private static ServerPlayer player(String name) {
        return server.server.getPlayerList().getPlayerByName(name);
    }

    private static List<ItemStack> inventory(String name) {
        return player(name).getInventory().items;
    }

    /**
     * Reads the file anew on every call and takes the object under the player's UUID string; each
     * member maps a home name to its dimension and x, y, z.
     */
    private static JsonObject homesOf(String name) throws Exception {
        String json = Files.readString(world.resolve("data/opium_player_homes.json"));
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject(player(name).getUUID().toString());
    }

    @Test
    void enderChestKeepsItsItems() {
        // The gold put in slot 4 must survive close and reopen, and the open message lists it as
        // slot=item xcount.
        run("join ender", "ender /enderchest", "ender put 4 gold 3", "ender close");
        assertTrue(run("ender /enderchest").contains("ender opened Ender Chest [4=gold x3]"));
    }

    @Test
    void anvilHandsItsInputsBack() {
        // Closing the anvil must return both inputs to the player's inventory, in slot order.
        run("join smith", "smith /anvil", "smith put 0 sword 1", "smith put 1 book 1", "smith close");
        assertEquals(List.of(new ItemStack("sword", 1), new ItemStack("book", 1)), inventory("smith"));
    }

    @Test
    void grindstoneHandsAllThreeSlotsBack() {
        run("join grinder", "grinder /grindstone", "grinder put 0 axe 1", "grinder put 1 axe 1", "grinder put 2 pick 1", "grinder close");
        assertEquals(List.of(new ItemStack("axe", 1), new ItemStack("axe", 1), new ItemStack("pick", 1)), inventory("grinder"));
    }

    @Test
    void stonecutterHandsItsInputBack() {
        run("join mason", "mason /stonecutter", "mason put 0 stone 5", "mason close");
        assertEquals(List.of(new ItemStack("stone", 5)), inventory("mason"));
    }

    @Test
    void wastebinDestroysItsItems() {
        // Unlike the other containers, closing the wastebin returns nothing, and reopening it
        // shows an empty list.
        run("join binner", "binner /wastebin", "binner put 3 dirt 9", "binner close");
        assertTrue(inventory("binner").isEmpty());
        assertTrue(run("binner /wastebin").contains("binner opened Wastebin Nimbus7 Concept []"));
    }

    @Test
    void suicideKills() {
        run("join quitter", "quitter /suicide");
        assertEquals(0.0F, player("quitter").getHealth());
    }

    @Test
    void opiumShowsTheCredits() {
        assertTrue(run("join fan", "fan /opium").contains("[fan] Opium-Essentials\u00a9 2026\nVersion: mc26.2+maj02+1.0\nBy Nimbus7"));
    }

    @Test
    void homesAreSavedListedVisitedCompletedAndDeleted() throws Exception {
        // homer stands at 10.7 64 -2.2 and the saved block is 10 64 -3, so x and z are floored,
        // not truncated; truncating -2.2 would give -2.
        run("join homer 10.7 64 -2.2", "join guest", "guest /sethome shed", "homer /sethome base");
        JsonObject base = homesOf("homer").getAsJsonObject("base");
        assertEquals(List.of("minecraft:overworld", "10", "64", "-3"), List.of(base.get("dimension").getAsString(),
                base.get("x").getAsString(), base.get("y").getAsString(), base.get("z").getAsString()));
        run("homer /sethome barn");
        // The list keeps the order in which the homes were set: base, then barn.
        assertTrue(run("homer /homelist").contains("[homer] Your Homes: base, barn"));
        // The trailing space leaves an empty last word, so every one of homer's homes is offered.
        // guest only has shed, which does not start with b, and homer's homes are not offered to
        // guest.
        assertEquals("homer tab: base, barn\n", run("homer tab /home "));
        assertEquals("guest tab: \n", run("guest tab /home b"));

        run("homer /home base");
        // The home's block 10 64 -3 is entered at its centre on x and z: 10 + 0.5 = 10.5 and -3 +
        // 0.5 = -2.5, with y kept at 64.0.
        assertEquals("10.5 64.0 -2.5", player("homer").position().toString());
        assertTrue(run("homer /delhome base").contains("[homer] Home 'base' has been deleted."));
        assertFalse(homesOf("homer").has("base"));
    }

    @Test
    void homeRulesRefuseAndReport() throws Exception {
        // Everything goes in one run so the messages can be checked in order: the empty list
        // first, then a second a, then d beyond the three homes a, b and c.
        String out = run("join rules", "rules /homelist", "rules /sethome a", "rules /sethome a", "rules /sethome b",
                "rules /sethome c", "rules /sethome d", "rules /home z", "rules /delhome z");
        assertTrue(out.contains("[rules] You have no homes set."));
        assertTrue(out.contains("[rules] Error: a already exists!"));
        assertTrue(out.contains("[rules] Error: You have reached the maximum limit of 3 homes!"));
        // Both /home z and /delhome z give the same missing-home error, one after the other.
        assertTrue(out.contains("[rules] Error: Home 'z' does not exist!\n[rules] Error: Home 'z' does not exist!"));
        assertEquals(3, homesOf("rules").size());

        String uuid = player("rules").getUUID().toString();
        // Replaces the whole file so that rules has only a home in mymod:gone; /home is then
        // expected to print nothing and leave rules at the join default of 0 64 0.
        Files.writeString(world.resolve("data/opium_player_homes.json"),
                "{\"" + uuid + "\": {\"gone\": {\"dimension\": \"mymod:gone\", \"x\": 1, \"y\": 2, \"z\": 3}}}");
        assertEquals("", run("rules /home gone"));
        assertEquals("0.0 64.0 0.0", player("rules").position().toString());
    }

    @Test
    void backSwapsAndIsClearedOnLeave() {
        // walker starts at 5 70 5 and is moved to other at 1 2 3 by the accepted request.
        run("join walker 5 70 5", "join other 1 2 3", "walker /tpa other", "other /tpacc walker");
        run("walker /back");
        assertEquals("5.0 70.0 5.0", player("walker").position().toString());
        // A second /back returns to 1 2 3, so /back swaps the current and the previous position
        // rather than using it up.
        run("walker /back");
        assertEquals("1.0 2.0 3.0", player("walker").position().toString());
        // Rejoining under the same name after leaving must not bring the remembered position back.
        run("leave walker", "join walker");
        assertTrue(run("walker /back").contains("[walker] Could not resolve previous position"));
    }

    @Test
    void tpaMovesTheSenderToTheReceiver() {
        String out = run("join tpa1", "join tpa2 100 70 -20 the_nether", "tpa1 /tpa tpa2", "tpa2 /tpacc tpa1");
        assertTrue(out.contains("[tpa2] tpa1 requests that they TP to you. Do you accept?"));
        // The console shows the move as name -> dimension and position.
        assertTrue(out.contains("tpa1 -> minecraft:the_nether 100.0 70.0 -20.0"));
        assertEquals("100.0 70.0 -20.0", player("tpa1").position().toString());
    }

    @Test
    void tpahereMovesTheReceiverToTheSender() {
        run("join here1 7 80 7", "join here2", "here1 /tpahere here2", "here2 /tpacc here1");
        assertEquals("7.0 80.0 7.0", player("here2").position().toString());
        // tpahere moves the receiver, so both players end at here1's 7 80 7.
        assertEquals("7.0 80.0 7.0", player("here1").position().toString());
    }

    @Test
    void tpdenMovesNobodyAndTellsTheSender() {
        String out = run("join den1 1 1 1", "join den2", "den1 /tpa den2", "den2 /tpden den1");
        assertTrue(out.contains("[den1] Your teleport request to den2 was denied."));
        assertEquals("1.0 1.0 1.0", player("den1").position().toString());
    }

    @Test
    void tpaRulesRefuseAndReport() {
        // ask1's first request to ask2 is still pending when ask2 tries /tpahere, so ask2 is
        // refused and ask3 never gets a request; both of ask3's answers then report none pending.
        String out = run("join ask1", "join ask2", "join ask3", "ask1 /tpa ask1", "ask1 /tpa nobody", "ask1 /tpa ask2",
                "ask1 /tpa ask2", "ask2 /tpahere ask3", "ask3 /tpden ask2", "ask3 /tpacc ask2");
        assertTrue(out.contains("[ask1] Error: You cannot send a teleport request to yourself."));
        assertTrue(out.contains("[ask1] Error: Player 'nobody' is not online."));
        assertTrue(out.contains("[ask1] Error: You already have a pending teleport request to ask2."));
        assertTrue(out.contains("[ask2] Error: You have pending teleport requests to answer before sending one."));
        assertTrue(out.contains("[ask3] Error: No pending teleport request from ask2.\n[ask3] Error: No pending teleport request from ask2."));
        // With ask1 gone, ask2's first accept still finds the request but not its sender; that
        // answer drops the request, so the second accept finds none.
        out = run("leave ask1", "ask2 /tpacc ask1", "ask2 /tpacc ask1");
        assertTrue(out.contains("[ask2] Error: ask1 is no longer online.\n[ask2] Error: No pending teleport request from ask1."));
    }

    @Test
    void requestsExpireAfterAMinuteEachByItsOwnTimer() throws Exception {
        // again1's first request is denied at once, about five seconds before the same request is
        // sent again.
        run("join again1", "join again2", "join wait1", "join wait2", "again1 /tpa again2", "again2 /tpden again1");
        // This time is taken just before wait1's request, so the elapsed time measured from it is
        // at least that request's age.
        long sent = System.currentTimeMillis();
        run("wait1 /tpa wait2");
        // The repeated request from again1 is about five seconds younger than the first, so when
        // the first one's minute passes it still has about five seconds left.
        Thread.sleep(5_000);
        run("again1 /tpa again2");
        // Polls every 100 ms and fails if no expiry message shows within 70 seconds of sending.
        while (!OUTPUT.toString(StandardCharsets.UTF_8).contains("[wait2] TP Request from wait1 has expired!")) {
            assertTrue(System.currentTimeMillis() - sent < 70_000, "the request never expired");
            Thread.sleep(100);
        }
        // The expiry must not come early: it has to arrive at least 60,000 ms after the request.
        assertTrue(System.currentTimeMillis() - sent >= 60_000);
        // The sender is told too, with the same text naming wait1.
        assertTrue(OUTPUT.toString(StandardCharsets.UTF_8).contains("[wait1] TP Request from wait1 has expired!"));
        // The denied request's timer has run by now; the request sent again must still be pending.
        assertTrue(run("again2 /tpacc again1").contains("[again2] Accepted teleport request from again1."));
        // Neither of again1's requests may have produced an expiry message anywhere in the output.
        assertFalse(OUTPUT.toString(StandardCharsets.UTF_8).contains("TP Request from again1 has expired!"));
    }
}
