// Stand-in for Minecraft's client start: plays the game client's part for the mods, in the client's order.
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.FolderRepositorySource;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

public class Main {
    public static void main(String[] args) throws Exception {
        File gameDir = new File(".");
        // Only --gameDir is read and every other argument is ignored, where Minecraft's Main
        // parses many launch options.
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = new File(args[i + 1]);

        // 1. Options: the selected packs, bottom to top
        List<String> selected = new ArrayList<>(List.of("vanilla", "mod_resources"));
        Path options = gameDir.toPath().resolve("options.txt");
        if (Files.exists(options)) {
            for (String line : Files.readAllLines(options)) {
                if (line.startsWith("resourcePacks:")) JsonParser.parseString(line.substring(14)).getAsJsonArray().forEach(e -> selected.add(e.getAsString()));
            }
        }

        // 2. Mod loading, 3. configs
        ModLoader.loadMods();
        ModLoader.loadConfigs(gameDir.toPath().resolve("config"));

        // 4. Packs: vanilla, the mods' resources, the game directory's packs and the mods' pack finders
        PackRepository repository = new PackRepository(
                builtIn("vanilla", Path.of(Main.class.getResource("/vanilla/pack.mcmeta").toURI()).getParent()),
                builtIn("mod_resources", ModList.get().getModFileById(ModLoader.getMods().get(0).getModId()).getFile().findResource("")),
                new FolderRepositorySource(new File(gameDir, "resourcepacks")));
        ModLoader.postEvent(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, repository::addPackFinder));
        repository.reload();
        repository.setSelected(selected);
        Minecraft mc = new Minecraft(gameDir, repository);

        // 5. Reload listeners, 6. the resource reload
        ModLoader.postEvent(new RegisterClientReloadListenersEvent(mc.getReloadListeners()));
        mc.reloadResourcePacks();

        // 7. World join
        joinWorld(mc, gameDir.toPath().resolve("world.txt"));

        // 8. Rendering
        mc.levelRenderer.compileSections(System.out);

        // 9. Chat
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // Chat is read from standard input until it ends, with a recompile after each line, where
        // the game takes chat from its chat screen.
        while ((line = in.readLine()) != null) {
            chat(mc, line);
            mc.levelRenderer.compileSections(System.out);
        }
    }

    // The host's own packs, always selected
    private static RepositorySource builtIn(String id, Path root) {
        return onLoad -> onLoad.accept(new Pack(new PackLocationInfo(id, Component.literal(id), PackSource.BUILT_IN, Optional.empty()),
                new PathPackResources.PathResourcesSupplier(root)));
    }

    private static void joinWorld(Minecraft mc, Path worldFile) throws Exception {
        ClientLevel level = new ClientLevel();
        BlockStateArgument parser = BlockStateArgument.block(CommandBuildContext.simple());
        if (Files.exists(worldFile)) {
            for (String line : Files.readAllLines(worldFile)) {
                String[] parts = line.trim().split("\\s+", 4);
                if (parts.length < 4 || parts[0].startsWith("#")) continue;
                BlockPos pos = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                level.setBlock(pos, parser.parse(new StringReader(parts[3])).getState());
            }
        }
        mc.level = level;
        mc.player = new LocalPlayer(System.out);
        mc.levelRenderer.setLevel(level);

        // Block tags are a fixed set of three bound in code, where the game receives them from the
        // server's data.
        BuiltInRegistries.BLOCK.bindTags(Map.of(
                tag("c:glass_blocks"), List.of(Blocks.GLASS),
                tag("c:glass_panes"), List.of(Blocks.GLASS_PANE),
                tag("minecraft:leaves"), List.of(Blocks.OAK_LEAVES)));
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(mc.getCommandDispatcher(), CommandBuildContext.simple()));
    }

    private static TagKey<Block> tag(String id) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.parse(id));
    }

    // A line typed into chat: a command runs through the client dispatcher, its errors shown as the game does
    public static void chat(Minecraft mc, String line) {
        if (!line.startsWith("/")) {
            mc.player.sendSystemMessage(Component.literal("<Player> " + line));
            return;
        }
        try {
            mc.getCommandDispatcher().execute(line.substring(1), new CommandSourceStack(mc.player));
        } catch (CommandSyntaxException e) {
            mc.player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }
}
