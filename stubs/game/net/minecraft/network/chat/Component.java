package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;

/**
 * Stand-in for the game's Component: a text, literal or translated. Keys resolve from the en_us
 * lang files of the loaded namespaces on the classpath, and %s is filled from the arguments.
 */
public final class Component {

    private static final List<String> NAMESPACES = List.of("fluxnetworks", "fluxnetworks_ultimate");
    private static final Map<String, String> LANGUAGE = load();

    private final String mText;

    private Component(String text) {
        mText = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component translatable(String key, Object... args) {
        // The text is fixed here, in English, when the Component is made; the game's Component
        // keeps the key and arguments and resolves them in the current language when shown.
        return new Component(String.format(LANGUAGE.getOrDefault(key, key), args));
    }

    public String getString() {
        return mText;
    }

    private static Map<String, String> load() {
        Map<String, String> language = new HashMap<>();
        try {
            for (String namespace : NAMESPACES) {
                String path = "assets/" + namespace + "/lang/en_us.json";
                for (URL url : Collections.list(Component.class.getClassLoader().getResources(path))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return language;
    }
}
