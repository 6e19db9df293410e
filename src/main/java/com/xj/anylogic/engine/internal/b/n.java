package com.xj.anylogic.engine.internal.b;

import java.util.Locale;

public final class n {
    private n() {
    }

    /**
     * The locale the engine formats with.
     */
    public static Locale b() {
        return Locale.getDefault(Locale.Category.FORMAT);
    }
}
