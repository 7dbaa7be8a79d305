/*
 * Stand-in for the CSV library org.skife.csv, which no registry serves: only the members this
 * program calls. The parsing and writing are handed on to Apache Commons CSV.
 */
package org.skife.csv;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;

public class SimpleReader implements CSVReader {

    private boolean trim;
    private Character escape;

    @Override
    public void setTrim(boolean trim) {
        this.trim = trim;
    }

    @Override
    public void setEscapeCharacter(char escape) {
        this.escape = escape;
    }

    @Override
    public List<String[]> parse(InputStream in) throws IOException {
        List<String[]> rows = new ArrayList<>();
        parse(new InputStreamReader(in, StandardCharsets.UTF_8), rows::add);
        return rows;
    }

    @Override
    public void parse(File file, ReaderCallback callback) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            parse(reader, callback);
        }
    }

    private void parse(Reader reader, ReaderCallback callback) throws IOException {
        CSVFormat format = CSVFormat.DEFAULT.builder().setTrim(trim).setEscape(escape).build();
        for (CSVRecord record : format.parse(reader)) {
            callback.onRow(record.values());
        }
    }
}
