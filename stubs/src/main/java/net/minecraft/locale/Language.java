// Stand-in (the game host is not available here).
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/** en_us translations: every assets/minecraft and assets/brilevo lang/en_us.json on the class path. */
public final class Language {
    private static final String[] NAMESPACES = {"minecraft", "brilevo"};
    private static Map<String, String> table;

    private Language() {}

    /**
     * A static lookup here that loads on its first call; in the game getOrDefault is called on the
     * instance from Language.getInstance().
     */
    public static synchronized String getOrDefault(String key, String fallback) {
        if (table == null) table = load();
        return table.getOrDefault(key, fallback);
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        for (String ns : NAMESPACES) {
            try {
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + ns + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                        o.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }
}
