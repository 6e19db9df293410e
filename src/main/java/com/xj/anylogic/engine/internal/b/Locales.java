package com.xj.anylogic.engine.internal.b;

import java.util.Locale;

public final class Locales {
    private Locales() {
    }

    /**
     * The locale the engine formats with.
     */
    public static Locale formatLocale() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }
}
