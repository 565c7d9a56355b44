// Stand-in for Minecraft's Language: the en_us strings of the loaded packs.
package net.minecraft.locale;

import java.util.Map;

public class Language {
    private static Map<String, String> strings = Map.of();

    public static void load(Map<String, String> loaded) { strings = Map.copyOf(loaded); }

    public static String getOrDefault(String key) { return strings.getOrDefault(key, key); }
}
