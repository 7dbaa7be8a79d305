/*
 * Replaces the platform's output window with in-memory text. getIO hands out a proxy InputOutput
 * whose output and error writers both append to one StringWriter, kept in a static map under the
 * tab's name, and text reads that buffer back. Every other InputOutput method answers false or
 * null, input reads as empty, and getStdOut writes to a fresh buffer that nothing keeps.
 */
package com.lorremex.shared.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;
import org.openide.windows.OutputListener;
import org.openide.windows.OutputWriter;

/**
 * The output window of the tests (registered in META-INF/services): the text written to each tab
 * is kept by the tab's name, so that a test can read what the program showed there.
 */
public class RecordingIOProvider extends IOProvider {

    private static final Map<String, StringWriter> TABS = new ConcurrentHashMap<>();

    /** All that was written to the tabs of this name. */
    public static String text(String name) {
        // computeIfAbsent, so a tab never opened reads as empty, and a later getIO of that name
        // writes into this same buffer.
        return TABS.computeIfAbsent(name, key -> new StringWriter()).toString();
    }

    @Override
    public InputOutput getIO(String name, boolean newIO) {
        StringWriter text = TABS.computeIfAbsent(name, key -> new StringWriter());
        return (InputOutput) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {InputOutput.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getOut", "getErr" -> writer(text);
                    case "getIn", "flushReader" -> new StringReader("");
                    // Boolean.FALSE for boolean methods, because a proxy that returns null for a
                    // primitive return type throws NullPointerException.
                    default -> method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
    }

    @Override
    public OutputWriter getStdOut() {
        return writer(new StringWriter());
    }

    private static OutputWriter writer(StringWriter text) {
        return new OutputWriter(text) {
            @Override
            public void println(String line, OutputListener listener) {
                // The listener is dropped; only the line is written.
                println(line);
            }

            @Override
            public void reset() {
            }
        };
    }
}
