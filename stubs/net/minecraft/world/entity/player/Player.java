// Stand-in for the game, kept in stubs/: what a player has whether or not it is on a server.
package net.minecraft.world.entity.player;

public abstract class Player {
    private final Inventory inventory = new Inventory(this);

    public Inventory getInventory() {
        return inventory;
    }

    public abstract String getScoreboardName();

    /** Prints to the console what happens to this player. */
    public abstract void report(String what);
}
