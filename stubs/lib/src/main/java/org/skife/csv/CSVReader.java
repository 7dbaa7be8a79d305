/*
 * Stand-in for the CSV library org.skife.csv, which no registry serves: only the members this
 * program calls. The parsing and writing are handed on to Apache Commons CSV.
 */
package org.skife.csv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads comma separated rows; fields may be quoted with '"'. Blank lines are skipped.
 */
public interface CSVReader {

    /** Trim the whitespace around every field. */
    void setTrim(boolean trim);

    /** The character that escapes the next one. */
    void setEscapeCharacter(char escape);

    /** All rows of the stream; the list and the rows may be changed by the caller. */
    List<String[]> parse(InputStream in) throws IOException;

    /** Hands every row of the file to the callback. */
    void parse(File file, ReaderCallback callback) throws IOException;
}
