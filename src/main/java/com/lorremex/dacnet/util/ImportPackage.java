/*
 * Imports one instrument package into the database: main builds an ImportPackage and runs setUpDB,
 * which fills a new InstrumentPackageEntity with fixed package fields, reads the XML file's text
 * through readText and stores the entity with InstrumentPackageEntityLoader.savePackage. The emf
 * field and getEM take no part in that path, since the loader creates its own factory for the same
 * persistence unit.
 */
package com.lorremex.dacnet.util;

import com.lorremex.dacnet.instPkg.jpaConfig.InstrumentPackageEntity;
import com.lorremex.dacnet.instPkg.jpaConfig.InstrumentPackageEntityLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

public class ImportPackage {

    public static void main(String args[]) {

        // Constructing the object already runs the emf field initialiser, so a persistence unit
        // that cannot be set up fails here, before setUpDB.
        ImportPackage db = new ImportPackage();
        db.setUpDB();
    }

    /**
     * Create an entity manager factory
     */
    private final EntityManagerFactory emf = Persistence.createEntityManagerFactory("dacnetInstrumentConfigPU");

    public void setUpDB() {
        try {
            InstrumentPackageEntity obs = new InstrumentPackageEntity();

            obs.getInstrumentPackage().setDescription("This is a test");
            obs.getInstrumentPackage().setIdentifier("034");
            obs.getInstrumentPackage().setPackageType("LOBO");
            obs.getInstrumentPackage().setVersion("001");
            // The same path is recorded as the source and read for the XML text.
            obs.setSource("./test/data/var-ascii-test.xml");
            obs.setXmlPackageFile(readText("./test/data/var-ascii-test.xml"));
            InstrumentPackageEntityLoader loader = new InstrumentPackageEntityLoader();
            // A persistence failure from savePackage passes the catch below, which takes only an
            // IOException from reading the file.
            loader.savePackage(obs);
        } catch (IOException ex) {
            // Only a read failure lands here; it is logged with no message and the method returns
            // without saving.
            Logger.getLogger(ImportPackage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Open and return an entity manager
     *
     * @return a new entity manager
     */
    public EntityManager getEM() {
        return emf.createEntityManager();
    }

    /**
     * Method to read text from a text file
     *
     * @param fileName
     * @return the file contents, or null if fileName is null
     * @throws IOException
     */
    public static String readText(String fileName) throws IOException {
        BufferedReader br = null;
        String result = null;
        // A null fileName opens nothing and returns null.
        if (fileName != null) {
            try {
                FileInputStream inFile = new FileInputStream(fileName);
                br = new BufferedReader(new InputStreamReader(inFile, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                // Every line, the last included, gets the platform separator, so "a\nb" becomes
                // "a"+sep+"b"+sep and the file's own line endings are not kept.
                String lineSearator = System.getProperty("line.separator");

                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(lineSearator);
                }
                result = sb.toString();
            } finally {
                // br stays null when opening the file throws, so there is then nothing to close.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException ioe) {
                        // A failed close is only logged, so text already read is still returned.
                        Logger.getLogger(ImportPackage.class.getName()).log(Level.SEVERE, null, ioe);
                    }
                }
            }
        }
        return result;
    }
}
