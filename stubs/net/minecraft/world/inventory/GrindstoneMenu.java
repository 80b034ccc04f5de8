// Stand-in for the game, kept in stubs/: slots 0 and 1 are the grindstone's inputs, 2 its result.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class GrindstoneMenu extends AbstractContainerMenu {
    public GrindstoneMenu(int syncId, Inventory inventory, ContainerLevelAccess access) {
        addSlots(new SimpleContainer(2), new SimpleContainer(1));
    }
}
