// Stand-in for the game, kept in stubs/: the items a player carries.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    public final Player player;
    public final List<ItemStack> items = new ArrayList<>();

    public Inventory(Player player) {
        this.player = player;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        // Appends without merging or dropping, unlike the game.
        items.add(stack);
        player.report("got " + stack);
    }
}
