// Stand-in for the game, kept in stubs/: a count of one item.
package net.minecraft.world.item;

public record ItemStack(String item, int count) {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    public boolean isEmpty() {
        return count <= 0;
    }

    @Override
    public String toString() {
        return item + " x" + count;
    }
}
