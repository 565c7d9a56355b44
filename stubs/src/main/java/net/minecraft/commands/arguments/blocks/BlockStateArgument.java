// Stand-in for Minecraft's BlockStateArgument: parses id[prop=value,...].
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockStateArgument implements ArgumentType<BlockInput> {
    private static final DynamicCommandExceptionType UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> "Unknown block type '" + id + "'");
    private static final DynamicCommandExceptionType UNKNOWN_PROPERTY = new DynamicCommandExceptionType(p -> "Unknown block property '" + p + "'");
    private static final DynamicCommandExceptionType BAD_VALUE = new DynamicCommandExceptionType(v -> "Invalid block property value '" + v + "'");
    private static final SimpleCommandExceptionType UNCLOSED = new SimpleCommandExceptionType("Expected closing ] for block state properties");

    private final CommandBuildContext context;

    private BlockStateArgument(CommandBuildContext context) { this.context = context; }

    public static BlockStateArgument block(CommandBuildContext context) { return new BlockStateArgument(context); }

    public static BlockInput getBlock(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, BlockInput.class);
    }

    @Override
    public BlockInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String id = readWhile(reader, "[ ");
        ResourceLocation loc = ResourceLocation.tryParse(id);
        Block block = loc == null ? null : context.blocks().get(loc);
        if (block == null) {
            reader.setCursor(start);
            throw UNKNOWN_BLOCK.createWithContext(reader, id);
        }
        BlockState state = block.defaultBlockState();
        // Only the bracketed properties are read; Minecraft's parser also takes a {...} block
        // entity tag after them for this argument.
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                String name = readWhile(reader, "=]");
                Property<?> property = block.getStateDefinition().getProperty(name.trim());
                if (property == null) {
                    reader.setCursor(at);
                    throw UNKNOWN_PROPERTY.createWithContext(reader, name);
                }
                // Skips whichever character ended the name without checking that it is '=';
                // Minecraft's parser requires the '=' and reports when it is missing.
                if (reader.canRead()) reader.skip();
                at = reader.getCursor();
                String value = readWhile(reader, ",]");
                // A property given twice takes its later value in this stub; Minecraft's parser
                // rejects the repeat.
                state = withValue(state, property, value.trim());
                if (state == null) {
                    reader.setCursor(at);
                    throw BAD_VALUE.createWithContext(reader, value);
                }
                if (reader.canRead() && reader.peek() == ',') reader.skip();
            }
            if (!reader.canRead()) throw UNCLOSED.createWithContext(reader);
            reader.skip();
        }
        return new BlockInput(state);
    }

    private static String readWhile(StringReader reader, String stops) {
        int start = reader.getCursor();
        while (reader.canRead() && stops.indexOf(reader.peek()) < 0) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(null);
    }
}
