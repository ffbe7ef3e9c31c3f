// Stand-in for ML Kit's internal translate options (obfuscated name kept as JniTranslatorFactory calls it).
package com.google.mlkit.nl.translate;

import com.google.mlkit.nl.translate.internal.w_2;

import java.util.Objects;

/** A source and target language pair. */
public final class e_2 {
    private final String source;
    private final String target;

    public e_2(String source, String target) {
        this.source = source;
        this.target = target;
    }

    /** The source language code. */
    public String a() {
        return source;
    }

    /** The source model name. */
    public String c() {
        return new w_2().a(source);
    }

    /** The target model name. */
    public String d() {
        return new w_2().a(target);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof e_2 && ((e_2) o).source.equals(source) && ((e_2) o).target.equals(target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, target);
    }
}
