// Stand-in for Minecraft's LocalPlayer: its chat is printed.
package net.minecraft.client.player;

import java.io.PrintStream;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class LocalPlayer {
    private final PrintStream out;

    public LocalPlayer(PrintStream out) { this.out = out; }

    public void sendSystemMessage(Component message) {
        String colour = message instanceof MutableComponent m && m.getStyle() != null ? "/" + m.getStyle().name().toLowerCase(Locale.ROOT) : "";
        // Prints chat lines instead of showing them on screen.
        out.println("[chat" + colour + "] " + message.getString());
    }
}
