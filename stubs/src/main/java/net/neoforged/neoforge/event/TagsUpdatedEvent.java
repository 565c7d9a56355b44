// Stand-in for NeoForge's TagsUpdatedEvent: posted once the world's tags are bound.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
