// Stand-in helper for the Google-style translation server and ML Kit's on-device translator: runs Debian's apertium.
package localserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Translation through the installed apertium pairs, named by app codes such as "en" or "zh-CN". */
public final class Apertium {
    private static final Pattern UNKNOWN = Pattern.compile("\\*\\p{L}");
    private static List<String> modes;

    private Apertium() {
    }

    /** The installed pairs as apertium names them, such as "eng-spa". */
    public static synchronized List<String> modes() throws IOException {
        if (modes == null) {
            List<String> list = new ArrayList<>();
            for (String line : Ocr.run(null, 30, "apertium", "-l").split("\n")) {
                if (!line.isBlank()) {
                    list.add(line.trim());
                }
            }
            modes = list;
        }
        return modes;
    }

    /** The pair translating from into to, or null when none is installed. */
    public static String mode(String from, String to) throws IOException {
        String a = base(from);
        String b = base(to);
        for (String m : new String[] {a + "-" + b, iso3(a) + "-" + iso3(b)}) {
            if (modes().contains(m)) {
                return m;
            }
        }
        return null;
    }

    /** Translates text; with marks, unknown words keep apertium's '*' mark. */
    public static String translate(String from, String to, String text, boolean marks) throws IOException {
        String mode = mode(from, to);
        if (mode == null) {
            throw new IllegalArgumentException("Unsupported language pair: " + from + "-" + to);
        }
        String out = marks ? Ocr.run(text, 30, "apertium", mode) : Ocr.run(text, 30, "apertium", "-u", mode);
        return out.strip();
    }

    /** How many words apertium marked as unknown. */
    public static int unknownWords(String marked) {
        int n = 0;
        for (Matcher m = UNKNOWN.matcher(marked); m.find(); ) {
            n++;
        }
        return n;
    }

    /** The installed pairs as app codes, such as {"en", "es"}. */
    public static List<String[]> pairs() throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String m : modes()) {
            String[] p = m.split("-");
            if (p.length == 2) {
                list.add(new String[] {code(p[0]), code(p[1])});
            }
        }
        return list;
    }

    /** "zh-CN" → "zh". */
    public static String base(String code) {
        int i = code.indexOf('-');
        return i < 0 ? code : code.substring(0, i);
    }

    private static String iso3(String code) {
        try {
            return new Locale(code).getISO3Language();
        } catch (RuntimeException e) {
            return code;
        }
    }

    /** The two-letter code of an apertium language name ("spa" → "es"). */
    private static String code(String name) {
        for (String c : Locale.getISOLanguages()) {
            if (iso3(c).equals(name)) {
                return c;
            }
        }
        return name;
    }
}
