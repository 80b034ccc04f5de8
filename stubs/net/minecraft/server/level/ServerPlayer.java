// Stand-in for the game, kept in stubs/: a player on the server. It holds what the mod reads and
// changes, and prints to the console what the player sees and what happens to them.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;
import java.util.UUID;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String name;
    private final SimpleContainer enderChest = new SimpleContainer(27);
    private ServerLevel level;
    private Vec3 position;
    private float yRot, xRot;
    private float health = 20.0F;
    private int containerCounter;
    public AbstractContainerMenu containerMenu;

    public ServerPlayer(MinecraftServer server, String name, ServerLevel level, Vec3 position) {
        this.server = server;
        this.name = name;
        this.level = level;
        this.position = position;
    }

    /** As an offline server makes it: from the name alone. */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getScoreboardName() {
        return name;
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(position.x), (int) Math.floor(position.y), (int) Math.floor(position.z));
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getHealth() {
        return health;
    }

    /**
     * Stores the value as given, unlike the game, which clamps health between zero and the maximum
     * and handles death elsewhere.
     */
    public void setHealth(float health) {
        this.health = health;
        if (health <= 0) {
            report("died");
        }
    }

    public SimpleContainer getEnderChestInventory() {
        return enderChest;
    }

    public void teleport(TeleportTransition transition) {
        level = transition.newLevel();
        position = transition.position();
        yRot = transition.yRot();
        xRot = transition.xRot();
        report("-> " + level.dimension().identifier() + " " + position);
    }

    public void openMenu(SimpleMenuProvider provider) {
        // The counter here never wraps, while the game's cycles through 1 to 100.
        containerMenu = provider.menuConstructor().createMenu(++containerCounter, getInventory(), this);
        StringJoiner slots = new StringJoiner(", ", " [", "]");
        for (int i = 0; i < containerMenu.slots.size(); i++) {
            ItemStack stack = containerMenu.getSlot(i).getItem();
            if (!stack.isEmpty()) {
                slots.add(i + "=" + stack);
            }
        }
        report("opened " + provider.title().getString() + slots);
    }

    /**
     * Leaves no menu open, where the game falls back to the player's own inventory menu and tells
     * the client.
     */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = null;
    }

    public void sendSystemMessage(Component message) {
        server.console.println("[" + name + "] " + message.getString());
    }

    @Override
    public void report(String what) {
        server.console.println(name + " " + what);
    }
}
