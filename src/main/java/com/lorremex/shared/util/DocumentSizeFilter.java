/*
 * Caps the length of a Swing document. Inserts and replacements that would push it past
 * maxCharacters are refused whole and signalled with a beep; all others pass to the document
 * unchanged.
 */
package com.lorremex.shared.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class DocumentSizeFilter extends DocumentFilter {
    private final int maxCharacters;

    /**
     * Construct a document filter that limits the number of input characters.
     *
     * @param maxChars Maximum number of input characters allowed.
     */
    public DocumentSizeFilter(int maxChars) {
        this.maxCharacters = maxChars;
    }

    @Override
    public void insertString(FilterBypass filterBypass, int offset, String text, AttributeSet as) throws BadLocationException {
        // An insert that does not fit is not cut down. With max 10 and length 8, pasting three
        // characters is refused rather than trimmed to two.
        if (filterBypass.getDocument().getLength() + text.length() > maxCharacters) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            super.insertString(filterBypass, offset, text, as);
        }
    }

    @Override
    public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet as) throws BadLocationException {
        int newLength = (text == null) ? 0 : text.length();
        // The replaced length is subtracted. With length 10 and max 10, replacing 3 characters
        // with 2 gives 9, which is allowed. Null text counts only as a removal.
        if (filterBypass.getDocument().getLength() + newLength - length > maxCharacters) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            super.replace(filterBypass, offset, length, text, as);
        }
    }
}
