// Stand-in for Minecraft's StateDefinition: every combination of a block's property values (the host is not served here).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Built straight from an owner and a property list, with no Builder as in Minecraft; every state
 * is made as a BlockState, so the owner must be a Block.
 */
public class StateDefinition<O, S> {
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final List<S> states = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public StateDefinition(O owner, List<Property<?>> props) {
        props.forEach(p -> properties.put(p.getName(), p));
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combo : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(combo);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> combo : combos) {
            states.add((S) new BlockState((Block) owner, combo, (StateDefinition<Block, BlockState>) this));
        }
    }

    public List<S> getPossibleStates() { return states; }

    public Property<?> getProperty(String name) { return properties.get(name); }

    public S any() { return states.get(0); }
}
