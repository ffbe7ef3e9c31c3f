// Stand-in for ML Kit's internal language-code mapper (obfuscated name kept as JniTranslatorFactory calls it).
package com.google.mlkit.nl.translate.internal;

public final class w_2 {

    /** The base code of a language code: "zh-CN" gives "zh". */
    public String a(String code) {
        int dash = code.indexOf('-');
        return dash < 0 ? code : code.substring(0, dash);
    }
}
