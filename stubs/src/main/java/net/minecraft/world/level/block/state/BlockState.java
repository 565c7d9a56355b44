// Stand-in for Minecraft's BlockState: a block with one value for each of its properties (the host is not served here).
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.block = block;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return block; }
    public boolean is(Block other) { return block == other; }
    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.isInTag(tag, block); }
    public boolean isAir() { return block.isAir(); }
    public boolean canOcclude() { return block.canOcclude(); }
    /**
     * The level and position are ignored and the answer is a fixed flag on the block, whereas
     * Minecraft works it out from the state's occlusion shape.
     */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return block.isSolidRender(); }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        for (BlockState s : definition.getPossibleStates()) {
            boolean same = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                Object want = e.getKey() == property ? value : e.getValue();
                if (!s.values.get(e.getKey()).equals(want)) { same = false; break; }
            }
            if (same) return s;
        }
        throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
    }

    // "prop=value,..." sorted by property name, as model variants are keyed
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getVariantKey() {
        Map<String, String> sorted = new TreeMap<>();
        values.forEach((p, v) -> sorted.put(p.getName(), ((Property) p).getName(v)));
        StringBuilder sb = new StringBuilder();
        sorted.forEach((k, v) -> sb.append(sb.length() > 0 ? "," : "").append(k).append('=').append(v));
        return sb.toString();
    }

    @Override
    public String toString() {
        String key = getVariantKey();
        // Prints the registry key and then, for the pane's first state,
        // [east=false,north=false,south=false,west=false], while Minecraft's toString shows
        // Block{key} before the brackets.
        return BuiltInRegistries.BLOCK.getKey(block) + (key.isEmpty() ? "" : "[" + key + "]");
    }
}
