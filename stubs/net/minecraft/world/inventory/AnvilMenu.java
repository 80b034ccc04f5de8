// Stand-in for the game, kept in stubs/: slots 0 and 1 are the anvil's inputs, 2 its result.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends AbstractContainerMenu {
    protected final Container inputSlots = new SimpleContainer(2);

    public AnvilMenu(int syncId, Inventory inventory, ContainerLevelAccess access) {
        addSlots(inputSlots, new SimpleContainer(1));
    }
}
