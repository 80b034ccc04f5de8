// Stand-in for the game, kept in stubs/: handed to command registration; the mod reads nothing from it.
package net.minecraft.commands;

public class CommandBuildContext {
}
