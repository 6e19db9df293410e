/*
 * Puts text on the system clipboard as a StringSelection, which also serves as its own clipboard
 * owner. The class cannot be instantiated.
 */
package com.xj.anylogic.engine;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public final class Utilities {
    private Utilities() {
    }

    /**
     * This puts the text on the system clipboard.
     */
    public static void copyToClipboard(String text) {
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }
}
