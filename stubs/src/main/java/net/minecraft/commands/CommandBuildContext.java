// Stand-in for Minecraft's CommandBuildContext: where command arguments look up registry entries.
package net.minecraft.commands;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;

public record CommandBuildContext(Registry<Block> blocks) {
    public static CommandBuildContext simple() { return new CommandBuildContext(BuiltInRegistries.BLOCK); }
}
