package com.lorremex.shared.util;

import java.awt.Toolkit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.openide.util.Utilities;

public class ValidFileNameFilter extends DocumentFilter {
    private static final String WIN_INVALID_REGEX = "[/:*?\"<>|\\\\]";
    private static final String MAC_INVALID_REGEX = "[/:]";
    private static final String UNIX_INVALID_REGEX = "[/:]";

    private final Pattern invalidPattern;
    private final int maxCharacters;

    /**
     * Construct a document filter that can limit the number of input
     * characters and disallow certain characters that make for an
     * invalid file name on certain operating systems.
     * 
     * @param maxChars Maximum number of input characters allowed.
     */
    public ValidFileNameFilter(int maxChars) {
        this.maxCharacters = maxChars;
        if (Utilities.isWindows()) {
            this.invalidPattern = Pattern.compile(WIN_INVALID_REGEX);
        } else if (Utilities.isMac()) {
            this.invalidPattern = Pattern.compile(MAC_INVALID_REGEX);
        } else {
            this.invalidPattern = Pattern.compile(UNIX_INVALID_REGEX);

        }
    }

    @Override
    public void insertString(FilterBypass filterBypass, int offset, String text, AttributeSet as) throws BadLocationException {
        Matcher matcher = invalidPattern.matcher(text);
        boolean isMatch = matcher.find();
        // The limit applies to the document after the insert. For example, 10 existing characters
        // plus 3 new ones gives 13.
        int totalChars = filterBypass.getDocument().getLength() + text.length();
        if (isMatch || totalChars > maxCharacters) {
            // Don't allow invalid characters or exceeding the length limit
            Toolkit.getDefaultToolkit().beep();
        } else {
            // Rejected input is dropped with a beep, so the document is left unchanged and nothing
            // is thrown.
            super.insertString(filterBypass, offset, text, as);
        }
    }

    @Override
    public void replace(FilterBypass filterBypass, int offset, int length, String text, AttributeSet as) throws BadLocationException {
        Matcher matcher = invalidPattern.matcher(text);
        boolean isMatch = matcher.find();
        // Characters being replaced are subtracted. A 10 character document with 3 replaced by 5
        // ends at 12.
        int totalChars = filterBypass.getDocument().getLength() + text.length() - length;
        if (isMatch || totalChars > maxCharacters) {
            // Don't allow invalid characters or exceeding the length limit
            Toolkit.getDefaultToolkit().beep();
        } else {
            super.replace(filterBypass, offset, length, text, as);
        }
    }
}
