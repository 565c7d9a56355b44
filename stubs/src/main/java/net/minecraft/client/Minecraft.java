// Stand-in for Minecraft's Minecraft: the client's state and its resource reload.
package net.minecraft.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger(Minecraft.class);
    private static Minecraft instance;

    public final File gameDirectory;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public ClientLevel level;
    public LocalPlayer player;

    private final PackRepository resourcePackRepository;
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final CommandDispatcher<CommandSourceStack> commandDispatcher = new CommandDispatcher<>();
    private ResourceManager resourceManager;

    /**
     * Takes the directory and pack repository directly; Minecraft's constructor derives them from
     * a GameConfig.
     */
    public Minecraft(File gameDirectory, PackRepository repository) {
        this.gameDirectory = gameDirectory;
        this.resourcePackRepository = repository;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ResourceManager getResourceManager() { return resourceManager; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public TextureManager getTextureManager() { return textureManager; }
    public ModelManager getModelManager() { return modelManager; }
    public BlockRenderDispatcher getBlockRenderer() { return blockRenderer; }
    public List<PreparableReloadListener> getReloadListeners() { return reloadListeners; }
    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() { return commandDispatcher; }

    // Reloads the selected packs: language, block atlas, block models, then the reload listeners
    public void reloadResourcePacks() {
        resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, resourcePackRepository.openAllSelected());

        Map<String, String> strings = new HashMap<>();
        // Only lang/en_us.json is read, whatever language is selected, unlike Minecraft.
        resourceManager.listResources("lang", loc -> loc.getPath().equals("lang/en_us.json")).keySet().forEach(loc -> {
            for (Resource res : resourceManager.getResourceStack(loc)) {
                try (InputStream in = res.open()) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                } catch (Exception e) {
                    LOGGER.warn("Failed to load language {} from {}", loc, res.sourcePackId(), e);
                }
            }
        });
        Language.load(strings);

        Map<ResourceLocation, NativeImage> images = new LinkedHashMap<>();
        // Every PNG under textures/block is stitched, without the atlas source files that
        // Minecraft consults.
        resourceManager.listResources("textures/block", loc -> loc.getPath().endsWith(".png")).forEach((loc, res) -> {
            String path = loc.getPath();
            try (InputStream in = res.open()) {
                images.put(ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), path.substring("textures/".length(), path.length() - 4)), NativeImage.read(in));
            } catch (Exception e) {
                LOGGER.warn("Failed to load texture {}", loc, e);
            }
        });
        TextureAtlas atlas = new TextureAtlas(InventoryMenu.BLOCK_ATLAS);
        atlas.stitch(images);
        textureManager.register(InventoryMenu.BLOCK_ATLAS, atlas);
        modelManager.setAtlas(atlas);

        Map<ModelResourceLocation, BakedModel> models = new ModelBakery(resourceManager, mat -> atlas.getSprite(mat.texture())).bakeBlockModels();
        ModLoader.postEvent(new ModelEvent.ModifyBakingResult(models));
        blockRenderer.getBlockModelShaper().replaceCache(models);

        // Each listener reloads in turn on this thread, not through Minecraft's staged prepare and
        // apply.
        for (PreparableReloadListener listener : reloadListeners) listener.reload(resourceManager, ProfilerFiller.EMPTY);
        levelRenderer.allChanged();
    }
}
