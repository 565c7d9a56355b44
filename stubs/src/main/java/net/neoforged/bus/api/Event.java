// Stand-in for NeoForge's Event (the host is not served here).
package net.neoforged.bus.api;

public abstract class Event {
}
