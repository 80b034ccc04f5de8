// Stand-in for the game, kept in stubs/: a chest's menu over a container of its own.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

public class ChestMenu extends AbstractContainerMenu {
    private ChestMenu(Container container) {
        addSlots(container);
    }

    /** 27 slots over the given container. */
    public static ChestMenu threeRows(int syncId, Inventory inventory, Container container) {
        // Any container size is taken; the game throws below 27.
        return new ChestMenu(container);
    }
}
