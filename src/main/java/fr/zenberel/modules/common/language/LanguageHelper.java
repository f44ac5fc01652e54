package fr.zenberel.modules.common.language;

import java.util.Locale;

public class LanguageHelper {

    /**
     * @return the device language, in two letters
     */
    public static String getLanguageISO2Value() {
        return Locale.getDefault().getLanguage();
    }
}
