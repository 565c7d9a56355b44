// Stand-in for Minecraft's Registry: ids to values, with bound tags (the host is not served here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new HashMap<>();

    /**
     * Registering an id again silently replaces its value in this stub, whereas Minecraft's
     * registries reject a duplicate key.
     */
    public <V extends T> V register(ResourceLocation id, V value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) { return byValue.get(value); }
    /**
     * An unknown id gives null here, whereas Minecraft's block registry is a defaulted one and
     * gives air.
     */
    public T get(ResourceLocation id) { return byId.get(id); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }

    public Optional<HolderSet.Named<T>> getTag(TagKey<T> key) {
        return Optional.ofNullable(tags.get(key));
    }

    public boolean isInTag(TagKey<T> key, T value) {
        HolderSet.Named<T> set = tags.get(key);
        if (set == null) return false;
        for (Holder<T> h : set) if (h.value() == value) return true;
        return false;
    }

    // Binds the tags, as the host does on joining a world
    public void bindTags(Map<TagKey<T>, List<T>> values) {
        tags.clear();
        values.forEach((key, list) -> {
            List<Holder<T>> holders = new ArrayList<>();
            for (T v : list) holders.add(() -> v);
            tags.put(key, new HolderSet.Named<>(holders));
        });
    }

    @Override
    public Iterator<T> iterator() { return byId.values().iterator(); }
}
