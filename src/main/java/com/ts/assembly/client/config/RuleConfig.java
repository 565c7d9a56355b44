/*
 * Holds one rule's settings as public fields with defaults: type AUTO, faces "all", empty texture
 * names and an empty block list.
 */
package com.ts.assembly.client.config;

import java.util.Collections;
import java.util.List;

public class RuleConfig {
    public String type = "AUTO";
    public List<String> faces = List.of("all");
    public String texture = "";
    public String original_texture = "";
    public String match_sprite = "";
    public List<String> target_blocks = Collections.emptyList();

    /**
     * These fields are marked transient, so serializers that honor the keyword skip them; the 6 by
     * 6 grid of tile modes starts with every cell null.
     */
    public transient TileMode[][] tileModes = new TileMode[6][6];
    public transient boolean isComposite = false;
    public transient boolean isPaneEdge = false;

    public transient boolean hasOriginalTexture = false;
    public transient boolean hasMainTexture = false;

    public enum TileMode {
        MAIN,
        ORIGINAL_TEXTURE,
        FALLBACK_VANILLA,
        EMPTY
    }
}
