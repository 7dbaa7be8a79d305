/*
 * Scans every Java source of the main tree with a regular expression, resolves the class of each
 * getMessage call to a package with packageOf, and asks NbBundle for the key in that package's
 * Bundle. All misses are gathered and reported together in one failure.
 */
package com.lorremex.isus.sunacom.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.openide.util.NbBundle;

/**
 * Every key the code reads with NbBundle.getMessage(X.class, "key"), the Bundle accessors
 * included, is found the way NbBundle finds it: in the Bundle.properties of X's package.
 */
class BundleKeysTest {

    /**
     * Group 1 is the class name, short or qualified; group 2 is the key, which must be a string
     * literal, so calls with a computed key are not checked.
     */
    private static final Pattern GET_MESSAGE = Pattern.compile(
            "NbBundle\\s*\\.\\s*getMessage\\s*\\(\\s*([\\w.]+?)\\.class\\s*,\\s*\"([^\"]+)\"");
    private static final Pattern PACKAGE = Pattern.compile("^package\\s+([\\w.]+);", Pattern.MULTILINE);

    @Test
    void everyKeyTheCodeReadsIsInItsPackageBundle() throws IOException {
        // Relative to the basedir property, or the working directory when it is unset: the
        // src/main/java folder of the parent directory.
        Path sources = Paths.get(System.getProperty("basedir", "."), "..", "src", "main", "java");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(sources)) {
            files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        // An empty list would let the test pass on nothing, so it fails and prints the path
        // searched.
        assertFalse(files.isEmpty(), "sources at " + sources.toAbsolutePath());

        // A TreeSet keeps the report sorted and lists each package, key and file only once.
        TreeSet<String> missing = new TreeSet<>();
        for (Path file : files) {
            String source = new String(Files.readAllBytes(file), "UTF-8");
            Matcher m = GET_MESSAGE.matcher(source);
            while (m.find()) {
                String bundlePackage = packageOf(m.group(1), file, source);
                try {
                    // The lookup uses the test's class loader, so the main bundles must be on the
                    // test class path.
                    NbBundle.getBundle(bundlePackage + ".Bundle", Locale.getDefault(),
                            getClass().getClassLoader()).getString(m.group(2));
                } catch (MissingResourceException e) {
                    missing.add(bundlePackage + ": " + m.group(2) + " (" + file.getFileName() + ")");
                }
            }
        }
        assertTrue(missing.isEmpty(), "missing keys:\n" + String.join("\n", missing));
    }

    /**
     * The package of the class named in the call: written in full, declared in this file or
     * beside it, or imported.
     */
    private static String packageOf(String className, Path file, String source) {
        // A qualified name loses its last part, e.g. a.b.C gives a.b.
        if (className.contains(".")) {
            return className.substring(0, className.lastIndexOf('.'));
        }
        Matcher pkg = PACKAGE.matcher(source);
        String ownPackage = pkg.find() ? pkg.group(1) : "";
        // A sibling .java file of that name, or a class, interface or enum declared in this
        // source, puts the class in this file's package.
        if (Files.exists(file.resolveSibling(className + ".java"))
                || Pattern.compile("\\b(class|interface|enum)\\s+" + className + "\\b").matcher(source).find()) {
            return ownPackage;
        }
        Matcher imported = Pattern.compile("^import\\s+([\\w.]+)\\." + className + ";", Pattern.MULTILINE)
                .matcher(source);
        // Failing both, e.g. under a wildcard import, the file's own package is assumed; empty
        // when the file declares none.
        return imported.find() ? imported.group(1) : ownPackage;
    }
}
