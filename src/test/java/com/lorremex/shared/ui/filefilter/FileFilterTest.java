/*
 * Checks three filters built on BaseFileFilter: a RegularExpressionFileFilter made from the CSV
 * FileType's name patterns, one made from an explicit pattern list, and an ExtensionFileFormat.
 * The first test passes a filter to File.listFiles over a temporary folder; the others call accept
 * with a null folder to test a name alone, or accept with a real file or folder.
 */
package com.lorremex.shared.ui.filefilter;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.shared.util.FileType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file manager lists a local folder through the file type filters, and the file choosers show
 * only the files of their type.
 */
class FileFilterTest {

    @Test
    void fileManagerListsOnlyTheFilesOfItsType(@TempDir Path dir) throws IOException {
        // Two CSV names in different case should pass; the RAW file, and a name with .csv before
        // another extension, should not.
        for (String name : new String[] {"D2024001.CSV", "d2024002.csv", "D2024001.RAW", "notes.csv.txt"}) {
            Files.createFile(dir.resolve(name));
        }
        BaseFileFilter filter = new RegularExpressionFileFilter(FileType.CSV.toString(),
                FileType.CSV.getFilenameRegExp());

        Set<String> listed = new TreeSet<>();
        // listFiles returns names in no fixed order, so they are gathered in a TreeSet to compare
        // as a set.
        for (File file : dir.toFile().listFiles(filter)) {
            listed.add(file.getName());
        }

        assertEquals(new TreeSet<>(Arrays.asList("D2024001.CSV", "d2024002.csv")), listed);
        // The folder is null and this file does not exist, so the result depends on the name only.
        assertTrue(filter.accept(null, "D2024003.CSV"), "the instrument's files are tested by name alone");
        assertEquals("Data Files", filter.getDescription());
    }

    @Test
    void regularExpressionsMatchTheWholeName() {
        // The test expects lower-case .raw to match .RAW, so matching ignores case, and
        // sample.raw.bak fails because each pattern must reach the end of the name.
        BaseFileFilter filter = new RegularExpressionFileFilter("Raw Data File",
                Arrays.asList(".*\\.DAT$", ".*\\.RAW$"));
        assertTrue(filter.accept(null, "sample.raw"));
        assertTrue(filter.accept(null, "SAMPLE.DAT"));
        assertFalse(filter.accept(null, "sample.raw.bak"));
        assertFalse(filter.accept(null, "sample.bin"));
    }

    @Test
    void chooserShowsFoldersAndFilesWithTheExtensionInAnyCase(@TempDir Path dir) throws IOException {
        BaseFileFilter filter = new ExtensionFileFormat(Arrays.asList("csv", "raw"), "Instrument Raw Data File");
        assertTrue(filter.accept(Files.createFile(dir.resolve("A.RAW")).toFile()));
        assertTrue(filter.accept(Files.createDirectory(dir.resolve("folder")).toFile()));
        assertFalse(filter.accept(Files.createFile(dir.resolve("a.rawx")).toFile()));
        // A file named just csv has no dot, so it has no extension although its whole name is one
        // of the listed extensions.
        assertFalse(filter.accept(Files.createFile(dir.resolve("csv")).toFile()), "a name without extension");
        // The single-extension constructor: upper-case CAL matches a lower-case .cal name.
        assertTrue(new ExtensionFileFormat("CAL", "Calibration File").accept(null, "SNA1234A.cal"));
    }
}
