/*
 * Stand-in for the CSV library org.skife.csv, which no registry serves: only the members this
 * program calls. The parsing and writing are handed on to Apache Commons CSV.
 */
package org.skife.csv;

/**
 * Receives the rows of a file, one call a row, in file order.
 */
public interface ReaderCallback {

    void onRow(String[] fields);
}
