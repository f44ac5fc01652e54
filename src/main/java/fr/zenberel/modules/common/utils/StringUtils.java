package fr.zenberel.modules.common.utils;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtils {

    public static boolean hasLength(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * @return the text in lower case without accents, null for null
     */
    public static String standardize(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
