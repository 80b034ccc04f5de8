// Stand-in for the game, kept in stubs/: the block behind a menu; NULL means there is none.
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
    };
}
