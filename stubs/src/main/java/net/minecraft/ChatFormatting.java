// Stand-in for Minecraft's ChatFormatting (the host is not served here).
package net.minecraft;

/**
 * Only five constants; the game's enum has many more codes.
 */
public enum ChatFormatting {
    WHITE, GREEN, RED, YELLOW, GRAY
}
