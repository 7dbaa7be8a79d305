/*
 * Shows bytes written to a stream in a text area. Each write is decoded at once and appended later
 * on the event thread, and the caret is moved to the end so the area scrolls to the latest text.
 */
package com.lorremex.shared.ui.terminal;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Appends the bytes written to it to a text area, on the event thread.
 */
public class TextAreaOutputStream extends OutputStream {

    private final JTextArea textArea;

    public TextAreaOutputStream(JTextArea textArea) {
        this.textArea = textArea;
    }

    @Override
    public void write(int b) {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        // ISO-8859-1 maps every byte to one character, so a write boundary never splits a
        // character. Multi-byte encodings show as several characters.
        final String text = new String(bytes, off, len, StandardCharsets.ISO_8859_1);
        SwingUtilities.invokeLater(() -> {
            textArea.append(text);
            textArea.setCaretPosition(textArea.getDocument().getLength());
        });
    }
}
