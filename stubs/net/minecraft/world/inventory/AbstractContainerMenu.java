// Stand-in for the game, kept in stubs/: an open menu and its slots. Closing it returns nothing by
// itself, as the game's does for a menu with no block behind it.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();

    protected void addSlots(Container... containers) {
        for (Container container : containers) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                slots.add(new Slot(container, i));
            }
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public void removed(Player player) {
    }

    /** Hands each stack of the container back to the player and empties it. */
    protected void clearContainer(Player player, Container container) {
        // Always hands stacks back, even to a dead player; the game drops them then.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty()) {
                container.setItem(i, ItemStack.EMPTY);
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }
}
