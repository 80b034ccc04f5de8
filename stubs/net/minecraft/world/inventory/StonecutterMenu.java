// Stand-in for the game, kept in stubs/: slot 0 is the stonecutter's input, 1 its result.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class StonecutterMenu extends AbstractContainerMenu {
    public final Container container = new SimpleContainer(1);

    public StonecutterMenu(int syncId, Inventory inventory, ContainerLevelAccess access) {
        addSlots(container, new SimpleContainer(1));
    }
}
