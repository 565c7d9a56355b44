// Stand-in for Minecraft's block state Property (the host is not served here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/**
 * Properties compare by identity here; Minecraft's compare name and value class.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }

    public abstract List<T> getPossibleValues();

    public abstract Optional<T> getValue(String value);

    public String getName(T value) { return value.toString(); }

    @Override
    public String toString() { return name; }
}
