// Stand-in for Minecraft's Pack: a pack the repository offers, with its pack.mcmeta read.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pack {
    private static final Logger LOGGER = LoggerFactory.getLogger(Pack.class);

    private final PackLocationInfo location;
    private final ResourcesSupplier resources;

    public Pack(PackLocationInfo location, ResourcesSupplier resources) {
        this.location = location;
        this.resources = resources;
    }

    // null when the pack has no readable pack.mcmeta
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type, PackSelectionConfig selectionConfig) {
        try (PackResources pack = resources.openPrimary(location)) {
            IoSupplier<InputStream> meta = pack.getRootResource("pack.mcmeta");
            if (meta == null) {
                LOGGER.warn("Missing metadata in pack {}", location.id());
                return null;
            }
            try (InputStream in = meta.get()) {
                JsonObject packInfo = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
                // Only the presence of pack_format is checked here, whereas Minecraft also reads
                // the description and compares the format with the game's own to mark the pack
                // compatible or not.
                if (packInfo == null || !packInfo.has("pack_format")) throw new IllegalStateException("no pack section with a pack_format");
                // The type and selection config passed in are dropped in this stub, whereas
                // Minecraft keeps them on the pack.
                return new Pack(location, resources);
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to read pack {} metadata", location.id(), e);
            return null;
        }
    }

    public String getId() { return location.id(); }
    public PackResources open() { return resources.openPrimary(location); }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);
    }

    public enum Position {
        TOP, BOTTOM
    }
}
