// Stand-in for Minecraft's BooleanProperty (the host is not served here).
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public class BooleanProperty extends Property<Boolean> {
    private BooleanProperty(String name) { super(name); }

    public static BooleanProperty create(String name) { return new BooleanProperty(name); }

    /**
     * False comes first here, while Minecraft lists true first.
     */
    @Override
    public List<Boolean> getPossibleValues() { return List.of(false, true); }

    @Override
    public Optional<Boolean> getValue(String value) {
        return "true".equals(value) ? Optional.of(true) : "false".equals(value) ? Optional.of(false) : Optional.empty();
    }
}
