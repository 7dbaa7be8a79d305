/*
 * Checks a DocumentSizeFilter of 5 characters on a PlainDocument: inserting "ef" after "abcd"
 * would make 6 and is refused whole, replacing 2 characters with 3 makes 5 and passes, and
 * replacing 1 with 2 would make 6 and is refused.
 */
package com.lorremex.shared.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

class DocumentSizeFilterTest {

    @Test
    void textPastTheLimitIsRefusedAndReplacementCountsWhatItRemoves() throws Exception {
        PlainDocument doc = new PlainDocument();
        doc.setDocumentFilter(new DocumentSizeFilter(5));

        doc.insertString(0, "abcd", null);
        doc.insertString(4, "ef", null);
        assertEquals("abcd", doc.getText(0, doc.getLength()));

        doc.replace(0, 2, "xyz", null);
        assertEquals("xyzcd", doc.getText(0, doc.getLength()));
        doc.replace(0, 1, "12", null);
        assertEquals("xyzcd", doc.getText(0, doc.getLength()));
    }
}
