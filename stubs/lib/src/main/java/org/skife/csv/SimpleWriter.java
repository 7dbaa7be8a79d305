/*
 * Stand-in for the CSV library org.skife.csv, which no registry serves: only the members this
 * program calls. The parsing and writing are handed on to Apache Commons CSV.
 */
package org.skife.csv;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Writes straight through to the given writer, which it neither buffers nor closes. Rows end
 * with the platform line end, as println does.
 */
public class SimpleWriter implements CSVWriter {

    private final CSVPrinter printer;

    public SimpleWriter(Writer out) {
        try {
            printer = CSVFormat.DEFAULT.builder().setRecordSeparator(System.lineSeparator()).build().print(out);
        } catch (IOException ioEx) {
            throw new IllegalStateException(ioEx);
        }
    }

    @Override
    public void append(String[] fields) throws IOException {
        printer.printRecord((Object[]) fields);
    }
}
