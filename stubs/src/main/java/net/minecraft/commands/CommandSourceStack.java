// Stand-in for Minecraft's CommandSourceStack: the client's player runs the commands typed in chat.
package net.minecraft.commands;

import net.minecraft.client.player.LocalPlayer;

public record CommandSourceStack(LocalPlayer player) {
}
