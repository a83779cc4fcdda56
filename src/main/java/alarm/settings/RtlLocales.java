package alarm.settings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class RtlLocales {
    /**
     * A set of languages which reads from right to left.
     */
    private static final Set<String> rtlLanguages;
    static {
        // Both current and legacy codes (he/iw, yi/ji) are listed because Locale.getLanguage() can
        // return the legacy form.
        final Set<String> rtlLangs = new HashSet<>();
        rtlLangs.add("ar"); //Arabic
        rtlLangs.add("dv"); //Divehi; Dhivehi; Maldivian
        rtlLangs.add("fa"); //Persian
        rtlLangs.add("ha"); //Hausa
        rtlLangs.add("he"); //Hebrew
        rtlLangs.add("iw"); //Hebrew (former code)
        rtlLangs.add("ji"); //Yiddish
        rtlLangs.add("ps"); //Pashto, Pushto
        rtlLangs.add("ur"); //Urdu
        rtlLangs.add("yi"); //Yiddish
        // Made read-only once it is filled.
        rtlLanguages = Collections.unmodifiableSet(rtlLangs);
    }

    /**
     * Checks whether a language reads from right to left.
     * @param locale java.util.Locale to be verified.
     * @return true if the locale reads from right to left.
     */
    public static boolean isRtl(final Locale locale) {
        // A null locale counts as left to right.
        if (locale == null) return false;
        // Only the language part is checked, so region and script are ignored. For example, ar-EG
        // gives true.
        return rtlLanguages.contains(locale.getLanguage());
    }
}
