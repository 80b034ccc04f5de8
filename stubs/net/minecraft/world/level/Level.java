// Stand-in for the game, kept in stubs/: a dimension of the world.
package net.minecraft.world.level;

public class Level {
}
