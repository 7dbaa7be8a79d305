package com.lorremex.dacnet.util;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.jpaConfig.InstrumentPackageEntity;
import com.lorremex.dacnet.instPkg.jpaConfig.InstrumentPackageEntityLoader;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.persistence.RollbackException;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the import tool from the project root, as the README does, into an embedded Derby
 * database in a folder of its own, and reads the stored package back through the loader.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ImportPackageTest {

    /**
     * One folder for the class: the embedded database takes its folder when it first starts here,
     * after the import tool has run in its own process.
     */
    @TempDir
    static Path derbyHome;

    @Test
    void storesThePackageAndItsXmlText() throws Exception {
        File projectRoot = new File("..").getCanonicalFile();
        Process importer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dderby.system.home=" + derbyHome, "-cp", System.getProperty("java.class.path"),
                ImportPackage.class.getName())
                .directory(projectRoot).redirectErrorStream(true)
                .redirectOutput(derbyHome.resolve("console.txt").toFile()).start();
        assertTrue(importer.waitFor(120, TimeUnit.SECONDS), "the import ends");
        assertEquals(0, importer.exitValue());

        System.setProperty("derby.system.home", derbyHome.toString());
        InstrumentPackageEntityLoader loader = new InstrumentPackageEntityLoader();
        Collection<InstrumentPackageEntity> stored = loader.loadAll();
        assertEquals(1, stored.size());
        InstrumentPackageEntity entity = loader.loadPackage(stored.iterator().next().getId());

        assertEquals("034", entity.getInstrumentPackage().getIdentifier());
        assertEquals("LOBO", entity.getInstrumentPackage().getPackageType());
        assertEquals("./test/data/var-ascii-test.xml", entity.getSource());
        assertEquals(ImportPackage.readText(new File(projectRoot, "test/data/var-ascii-test.xml").getPath()),
                entity.getXmlPackageFile());
    }

    @Test
    void theSaveFailsForAPackageThatIsNotStored() {
        System.setProperty("derby.system.home", derbyHome.toString());
        InstrumentPackageEntityLoader loader = new InstrumentPackageEntityLoader();
        InstrumentPackageEntity entity = new InstrumentPackageEntity();
        // a source path longer than its column
        entity.setSource("./" + "data/".repeat(60) + "package.xml");

        assertThrows(RollbackException.class, () -> loader.savePackage(entity));
    }
}
