// Stand-in for Minecraft's BlockModel: parses model JSON and bakes its faces (the host is not served here).
package net.minecraft.client.renderer.block.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.client.resources.model.UnbakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;

public class BlockModel implements UnbakedModel {
    private final ResourceLocation parentLocation;
    private final Map<String, String> textures;
    private final List<Element> elements;
    private final Boolean ambientOcclusion;
    private BlockModel parent;

    private record Face(Direction cullFace, int tintIndex, String texture, float[] uv, int rotation) {}

    private record Element(float[] from, float[] to, Map<Direction, Face> faces) {}

    private BlockModel(ResourceLocation parentLocation, Map<String, String> textures, List<Element> elements, Boolean ambientOcclusion) {
        this.parentLocation = parentLocation;
        this.textures = textures;
        this.elements = elements;
        this.ambientOcclusion = ambientOcclusion;
    }

    public static BlockModel fromStream(Reader reader) {
        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
        ResourceLocation parent = json.has("parent") ? ResourceLocation.parse(json.get("parent").getAsString()) : null;
        Map<String, String> textures = new HashMap<>();
        if (json.has("textures")) {
            json.getAsJsonObject("textures").entrySet().forEach(e -> textures.put(e.getKey(), e.getValue().getAsString()));
        }
        List<Element> elements = new ArrayList<>();
        if (json.has("elements")) {
            for (JsonElement el : json.getAsJsonArray("elements")) {
                JsonObject o = el.getAsJsonObject();
                Map<Direction, Face> faces = new EnumMap<>(Direction.class);
                for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("faces").entrySet()) {
                    Direction dir = Direction.byName(f.getKey());
                    // Unknown face names are skipped here, while the game rejects them as an
                    // unknown facing.
                    if (dir == null) continue;
                    JsonObject fo = f.getValue().getAsJsonObject();
                    // Face rotation is floored to quarter turns here, so 45 becomes 0 and -90
                    // becomes 3, while the game rejects any value but 0, 90, 180 or 270.
                    faces.put(dir, new Face(
                            fo.has("cullface") ? Direction.byName(fo.get("cullface").getAsString()) : null,
                            fo.has("tintindex") ? fo.get("tintindex").getAsInt() : -1,
                            fo.get("texture").getAsString(),
                            fo.has("uv") ? floats(fo.getAsJsonArray("uv"), 4) : null,
                            fo.has("rotation") ? Math.floorMod(fo.get("rotation").getAsInt(), 360) / 90 : 0));
                }
                elements.add(new Element(floats(o.getAsJsonArray("from"), 3), floats(o.getAsJsonArray("to"), 3), faces));
            }
        }
        Boolean ao = json.has("ambientocclusion") ? json.get("ambientocclusion").getAsBoolean() : null;
        return new BlockModel(parent, textures, elements, ao);
    }

    private static float[] floats(JsonArray array, int size) {
        if (array.size() != size) throw new IllegalArgumentException("Expected " + size + " numbers, got " + array);
        float[] out = new float[size];
        for (int i = 0; i < size; i++) out[i] = array.get(i).getAsFloat();
        return out;
    }

    @Override
    public void resolveParents(Function<ResourceLocation, UnbakedModel> resolver) {
        BlockModel m = this;
        while (m.parentLocation != null) {
            if (m.parent == null) {
                // links are only made when they close no cycle, so the chain always ends
                if (!(resolver.apply(m.parentLocation) instanceof BlockModel p) || p.chainContains(m)) return;
                m.parent = p;
            }
            m = m.parent;
        }
    }

    private boolean chainContains(BlockModel target) {
        for (BlockModel m = this; m != null; m = m.parent) if (m == target) return true;
        return false;
    }

    private List<Element> effectiveElements() {
        for (BlockModel m = this; m != null; m = m.parent) if (!m.elements.isEmpty()) return m.elements;
        return List.of();
    }

    private boolean effectiveAmbientOcclusion() {
        for (BlockModel m = this; m != null; m = m.parent) if (m.ambientOcclusion != null) return m.ambientOcclusion;
        return true;
    }

    // "#name" (or a bare name) through the merged texture map to a texture id; missingno when unresolvable
    private ResourceLocation resolveTexture(String ref) {
        Set<String> seen = new HashSet<>();
        while (ref != null && ref.startsWith("#")) {
            String name = ref.substring(1);
            if (!seen.add(name)) return MissingTextureAtlasSprite.getLocation();
            ref = null;
            for (BlockModel m = this; m != null && ref == null; m = m.parent) ref = m.textures.get(name);
        }
        ResourceLocation id = ref == null ? null : ResourceLocation.tryParse(ref);
        return id == null ? MissingTextureAtlasSprite.getLocation() : id;
    }

    private boolean hasTexture(String name) {
        for (BlockModel m = this; m != null; m = m.parent) if (m.textures.containsKey(name)) return true;
        return false;
    }

    @Override
    public BakedModel bake(ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter, ModelState state) {
        Function<String, TextureAtlasSprite> sprites = ref -> spriteGetter.apply(new Material(InventoryMenu.BLOCK_ATLAS, resolveTexture(ref)));
        boolean ao = effectiveAmbientOcclusion();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        TextureAtlasSprite firstSprite = null;
        for (Element e : effectiveElements()) {
            for (Map.Entry<Direction, Face> entry : e.faces().entrySet()) {
                Face face = entry.getValue();
                TextureAtlasSprite sprite = sprites.apply(face.texture());
                if (firstSprite == null) firstSprite = sprite;
                BakedQuad quad = bakeFace(e, entry.getKey(), face, sprite, state, ao);
                if (face.cullFace() == null) unculled.add(quad);
                else culled.computeIfAbsent(rotate(face.cullFace(), state), d -> new ArrayList<>()).add(quad);
            }
        }
        // Without a particle texture, the first face's sprite is used here, where the game
        // resolves the particle material and so gets the missing texture.
        TextureAtlasSprite particle = hasTexture("particle") || firstSprite == null ? sprites.apply("#particle") : firstSprite;
        return new SimpleBakedModel(culled, unculled, ao, particle);
    }

    private static BakedQuad bakeFace(Element e, Direction dir, Face face, TextureAtlasSprite sprite, ModelState state, boolean ao) {
        float x0 = e.from()[0] / 16f, y0 = e.from()[1] / 16f, z0 = e.from()[2] / 16f;
        float x1 = e.to()[0] / 16f, y1 = e.to()[1] / 16f, z1 = e.to()[2] / 16f;
        float[] f = e.from(), t = e.to();
        // corners TL, BL, BR, TR as seen from outside, and the default uv rect
        float[][] pos;
        float[] uv;
        switch (dir) {
            case DOWN -> { pos = new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}}; uv = new float[]{f[0], 16 - t[2], t[0], 16 - f[2]}; }
            case UP -> { pos = new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}}; uv = new float[]{f[0], f[2], t[0], t[2]}; }
            case NORTH -> { pos = new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}}; uv = new float[]{16 - t[0], 16 - t[1], 16 - f[0], 16 - f[1]}; }
            case SOUTH -> { pos = new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}}; uv = new float[]{f[0], 16 - t[1], t[0], 16 - f[1]}; }
            case WEST -> { pos = new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}}; uv = new float[]{f[2], 16 - t[1], t[2], 16 - f[1]}; }
            default -> { pos = new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}}; uv = new float[]{16 - t[2], 16 - t[1], 16 - f[2], 16 - f[1]}; }
        }
        if (face.uv() != null) uv = face.uv();
        Direction out = rotate(dir, state);
        int normal = (out.getStepX() * 127 & 0xFF) | (out.getStepY() * 127 & 0xFF) << 8 | (out.getStepZ() * 127 & 0xFF) << 16;
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            float[] p = rotate(pos[i], state);
            // uv corners in vertex order (u0,v0), (u0,v1), (u1,v1), (u1,v0), shifted by the face rotation
            int c = (i + face.rotation()) % 4;
            float u = c < 2 ? uv[0] : uv[2];
            float v = c == 0 || c == 3 ? uv[1] : uv[3];
            int o = i * 8;
            data[o] = Float.floatToRawIntBits(p[0]);
            data[o + 1] = Float.floatToRawIntBits(p[1]);
            data[o + 2] = Float.floatToRawIntBits(p[2]);
            data[o + 3] = -1;
            data[o + 4] = Float.floatToRawIntBits(sprite.getU(u));
            data[o + 5] = Float.floatToRawIntBits(sprite.getV(v));
            data[o + 6] = 0;
            data[o + 7] = normal;
        }
        // Shade is always true here, where the game takes it from the element's shade field.
        return new BakedQuad(data, face.tintIndex(), out, sprite, true, ao);
    }

    // x then y quarter turns about the block centre: x=90 turns north to down, y=90 turns north to east
    private static float[] rotate(float[] p, ModelState state) {
        float x = p[0], y = p[1], z = p[2];
        for (int i = Math.floorMod(state.xRotation(), 360) / 90; i > 0; i--) { float ny = z; z = 1 - y; y = ny; }
        for (int i = Math.floorMod(state.yRotation(), 360) / 90; i > 0; i--) { float nx = 1 - z; z = x; x = nx; }
        return new float[]{x, y, z};
    }

    private static Direction rotate(Direction d, ModelState state) {
        int x = d.getStepX(), y = d.getStepY(), z = d.getStepZ();
        for (int i = Math.floorMod(state.xRotation(), 360) / 90; i > 0; i--) { int ny = z; z = -y; y = ny; }
        for (int i = Math.floorMod(state.yRotation(), 360) / 90; i > 0; i--) { int nx = -z; z = x; x = nx; }
        for (Direction r : Direction.values()) if (r.getStepX() == x && r.getStepY() == y && r.getStepZ() == z) return r;
        return d;
    }
}
