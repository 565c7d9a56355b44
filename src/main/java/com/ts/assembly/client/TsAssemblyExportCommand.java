/*
 * Registers the client command /tsassembly export <block>, with an optional mode of composite or
 * full and an optional pack name. Every branch resolves the parsed block state and forwards it to
 * executeExport. Any omitted part falls back to COMPOSITE mode and DEFAULT_PACK_NAME.
 * executeExport runs the exporter and reports the result in green or red chat text. It returns 1
 * on success and 0 on failure.
 */
package com.ts.assembly.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class TsAssemblyExportCommand {

    // 默认的资源包目录名字
    public static final String DEFAULT_PACK_NAME = "TsAssembly Export";

    /**
     * Examples: "/tsassembly export minecraft:glass" exports COMPOSITE into the default pack, "...
     * minecraft:glass full MyPack" exports FULL into MyPack, and "... minecraft:glass MyPack"
     * exports COMPOSITE into MyPack. The string argument accepts either a single word or a quoted
     * phrase, so a name containing spaces, like the default, must be quoted when typed.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext) {
        dispatcher.register(
                Commands.literal("tsassembly")
                        .then(Commands.literal("export")
                                .then(Commands.argument("block", BlockStateArgument.block(buildContext))
                                        .executes(context -> executeExport(BlockStateArgument.getBlock(context, "block").getState(), TsAssemblyPackExporter.ExportMode.COMPOSITE, DEFAULT_PACK_NAME))
                                        .then(Commands.literal("composite")
                                                .executes(context -> executeExport(BlockStateArgument.getBlock(context, "block").getState(), TsAssemblyPackExporter.ExportMode.COMPOSITE, DEFAULT_PACK_NAME))
                                                .then(Commands.argument("pack_name", StringArgumentType.string())
                                                        .executes(context -> executeExport(BlockStateArgument.getBlock(context, "block").getState(), TsAssemblyPackExporter.ExportMode.COMPOSITE, StringArgumentType.getString(context, "pack_name")))
                                                )
                                        )
                                        .then(Commands.literal("full")
                                                .executes(context -> executeExport(BlockStateArgument.getBlock(context, "block").getState(), TsAssemblyPackExporter.ExportMode.FULL, DEFAULT_PACK_NAME))
                                                .then(Commands.argument("pack_name", StringArgumentType.string())
                                                        .executes(context -> executeExport(BlockStateArgument.getBlock(context, "block").getState(), TsAssemblyPackExporter.ExportMode.FULL, StringArgumentType.getString(context, "pack_name")))
                                                )
                                        )
                                        .then(Commands.argument("pack_name", StringArgumentType.string())
                                                .executes(context -> executeExport(BlockStateArgument.getBlock(context, "block").getState(), TsAssemblyPackExporter.ExportMode.COMPOSITE, StringArgumentType.getString(context, "pack_name")))
                                        )
                                )
                        )
        );
    }

    // 导出执行逻辑
    private static int executeExport(BlockState state, TsAssemblyPackExporter.ExportMode mode, String packName) {
        // Runs on the client thread, so the exporter can read the baked models and atlas sprites
        // directly.
        Minecraft mc = Minecraft.getInstance();
        try {
            // count is the number of sprite groups written, one JSON rule each; an IOException or
            // any runtime failure falls through to the catch block.
            int count = TsAssemblyPackExporter.export(state, mode, packName);
            // With no player, for example when no world is loaded, the export still runs but no
            // chat feedback is shown.
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.translatable(
                        "command.tsassembly.export.success",
                        state.getBlock().getName(),
                        count,
                        mode.name(),
                        packName
                ).withStyle(ChatFormatting.GREEN));
            }
            // Brigadier reads a positive return value as success.
            return 1;
        } catch (Exception e) {
            // Files written before the failure stay on disk; only the message reports the error.
            if (mc.player != null) {
                // The exception message is passed as the translation argument, with "Unknown
                // error" used when the exception has no message.
                mc.player.sendSystemMessage(Component.translatable(
                        "command.tsassembly.export.failed",
                        e.getMessage() != null ? e.getMessage() : "Unknown error"
                ).withStyle(ChatFormatting.RED));
            }
            // The chat line shows only the message, so the full stack trace goes to standard error
            // for diagnosis.
            e.printStackTrace();
            return 0;
        }
    }
}
