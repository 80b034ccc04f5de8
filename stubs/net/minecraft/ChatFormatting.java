// Stand-in for the game, kept in stubs/: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, AQUA
}
