/*
 * Compiles each expression once, case-insensitively, and accepts a name when any one pattern
 * matches all of it.
 */
package com.lorremex.shared.ui.filefilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Accepts the files whose whole name matches one of the given regular
 * expressions, in any case.
 */
public class RegularExpressionFileFilter extends BaseFileFilter {

    private final Collection<Pattern> patterns = new ArrayList<>();

    public RegularExpressionFileFilter(String description, String regExp) {
        super(description);
        patterns.add(Pattern.compile(regExp, Pattern.CASE_INSENSITIVE));
    }

    public RegularExpressionFileFilter(String description, Collection<String> regExps) {
        super(description);
        for (String regExp : regExps) {
            // An invalid expression throws from the constructor, not later during filtering.
            patterns.add(Pattern.compile(regExp, Pattern.CASE_INSENSITIVE));
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        for (Pattern pattern : patterns) {
            // matches() needs the whole name, so ".*\\.raw" accepts "a.raw" while the pattern
            // "raw" alone does not.
            if (pattern.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
