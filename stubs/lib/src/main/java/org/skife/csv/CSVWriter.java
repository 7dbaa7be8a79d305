/*
 * Stand-in for the CSV library org.skife.csv, which no registry serves: only the members this
 * program calls. The parsing and writing are handed on to Apache Commons CSV.
 */
package org.skife.csv;

import java.io.IOException;

/**
 * Writes comma separated rows.
 */
public interface CSVWriter {

    /** Writes one row, quoting only the fields that need it, then a line end. */
    void append(String[] fields) throws IOException;
}
