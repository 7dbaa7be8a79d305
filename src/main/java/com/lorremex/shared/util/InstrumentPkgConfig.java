/*
 * Wraps one shared package configuration loader that validates, builds, edits and writes
 * instrument package XML, turning each loader failure into a SharedCoreException with a message
 * code. The loader keeps the package between calls: a read validates a source and then builds from
 * it, add and remove edit it, and the write overloads emit it or first replace it with a given
 * package. Static helpers detect and extract an XML package header at the top of a data file,
 * which readPackageFileHeader then validates and builds while keeping the extracted text.
 */
package com.lorremex.shared.util;

import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentCfg;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.jaxbConfig.InstrumentPkgConfigurationLoader;
import com.lorremex.dacnet.util.DacnetException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public final class InstrumentPkgConfig {

    /**
     * Matched with contains against the first line, so only this exact prolog text, with these
     * attributes and quotes, counts as a header.
     */
    private static final String XML_PROLOG = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
    // the marshaller prefixes the namespaced root element, e.g. </ns3:InstrumentPackage>
    private static final Pattern PACKAGE_CLOSE_TAG = Pattern.compile("</(\\w+:)?InstrumentPackage>");
    private static final char LINE_FEED = '\n';

    /**
     * Created on the first getInstance call; a loader construction failure leaves it null, so the
     * next call tries again.
     */
    private static InstrumentPkgConfig instance;
    private InstrumentPkgConfigurationLoader loader;
    /**
     * Text extracted by the latest readPackageFileHeader call, or null if that extraction failed.
     */
    private String instrPkgHeader;
    /**
     * Set only by the file-based read after a successful build; stream and header reads leave it
     * unchanged.
     */
    private File packageFile;

    private InstrumentPkgConfig() throws SharedCoreException {
        try {
            this.loader = new InstrumentPkgConfigurationLoader();
        } catch (DacnetException dacEx) {
            throw new SharedCoreException(LogMessage.M6600, dacEx);
        }
    }

    static public InstrumentPkgConfig getInstance() throws SharedCoreException {
        if (instance == null) {
            instance = new InstrumentPkgConfig();
        }

        return instance;
    }

    private void setPackageFile(File packageFile) {
        this.packageFile = packageFile;
    }

    public File getPackageFile() {
        return this.packageFile;
    }

    public String getPackageFileHeader() {
        return this.instrPkgHeader;
    }

    public void validatePackageFile(File packageFile) throws SharedCoreException {
        try {
            this.loader.validatePackageFile(packageFile);
        } catch (DacnetException dacEx) {
            Object args[] = { packageFile.getAbsolutePath() };
            throw new SharedCoreException(LogMessage.M6699, args, dacEx);
        }
    }

    public InstrumentPackage readPackageFile(File packageFile) throws SharedCoreException {

        return readPackageFile(packageFile, false);
    }

    public InstrumentPackage readPackageFile(File instrPkgFile, boolean addTimeStamps,
            boolean addSatHeaders) throws SharedCoreException {

        InstrumentPackage instrPkg;

        // A validation failure escapes here with M6699 and the path, not the M6601 used for build
        // failures below.
        validatePackageFile(instrPkgFile);

        try {
            // Don't validate the package file because it has already been
            // validated
            // by validatePackageFile() method.
            if (addTimeStamps) {
                this.loader.addDefaultTimeStampFields();
            }

            // createInstrumentPkg takes no source, so it builds from what the loader holds after
            // the validation above; this order must be kept.
            instrPkg = this.loader.createInstrumentPkg(addSatHeaders);
            setPackageFile(instrPkgFile);

        } catch (DacnetException dacEx) {
            Object args[] = { instrPkgFile.getAbsolutePath() };
            throw new SharedCoreException(LogMessage.M6601, args, dacEx);
        }

        return instrPkg;
    }

    public InstrumentPackage readPackageFile(InputStream instrPkgStream, String instrPkgName,
            boolean addTimeStamps) throws SharedCoreException {

        // Always passes true for addSatHeaders, matching the file overloads' default.
        boolean addSatHeaders = true;
        InstrumentPackage instrPkg;

        try {
            // The name only labels the stream for the loader and appears in the error arguments;
            // the stream is not closed here.
            this.loader.validatePackageFile(instrPkgStream, instrPkgName);

            if (addTimeStamps) {
                this.loader.addDefaultTimeStampFields();
            }

            instrPkg = this.loader.createInstrumentPkg(addSatHeaders);

        } catch (DacnetException dacEx) {
            Object args[] = { instrPkgName };
            throw new SharedCoreException(LogMessage.M6601, args, dacEx);
        }

        return instrPkg;
    }

    public InstrumentPackage readPackageFile(File instrPkgFile, boolean addTimeStamps)
            throws SharedCoreException {

        // This form defaults addSatHeaders to true; the single-argument form also turns timestamps
        // off.
        return readPackageFile(instrPkgFile, addTimeStamps, true);
    }

    public void addInstrumentToPackage(InstrumentCfg instrumentCfg) throws SharedCoreException {
        try {
            this.loader.addInstrument(instrumentCfg);
        } catch (DacnetException dacEx) {
            throw new SharedCoreException(LogMessage.M6657, dacEx);
        }
    }

    public void removeInstrumentFromPackage(InstrumentCfg instrumentCfg)
            throws SharedCoreException {

        try {
            // Removal is keyed only on getIdentifier().
            this.loader.removeInstrument(instrumentCfg.getIdentifier());
        } catch (DacnetException dacEx) {
            throw new SharedCoreException(LogMessage.M6658, dacEx);
        }
    }

    public void writePackageFile(File pkgFile) throws SharedCoreException {
        try {
            // Writes whatever package the loader currently holds, from the last read or
            // setInstrumentPackage call.
            this.loader.writeConfiguration(pkgFile.getAbsolutePath());
        } catch (DacnetException dacEx) {
            throw new SharedCoreException(LogMessage.M6608, dacEx);
        }
    }

    public void writePackageFile(InstrumentPackage instrPkg, File pkgFile)
            throws SharedCoreException {
        // Replacing the loader's package also affects later add, remove and write calls, which
        // then act on instrPkg.
        this.loader.setInstrumentPackage(instrPkg);
        writePackageFile(pkgFile);
    }

    public void writePackageFile(PrintWriter pkgWriter) throws SharedCoreException {
        try {
            this.loader.writePackage(pkgWriter);
        } catch (DacnetException dacEx) {
            throw new SharedCoreException(LogMessage.M6608, dacEx);
        }
    }

    public void writePackageFile(InstrumentPackage instrPkg, PrintWriter pkgWriter)
            throws SharedCoreException {
        this.loader.setInstrumentPackage(instrPkg);
        writePackageFile(pkgWriter);
    }

    public static boolean hasPackageFileHeader(File dataFile) {
        BufferedReader reader = null;
        boolean hasPackageHeader = false;
        try {
            FileInputStream fileIn = new FileInputStream(dataFile);
            reader = new BufferedReader(new InputStreamReader(fileIn, StandardCharsets.UTF_8));

            // read the first line
            String line = reader.readLine();
            if (line != null) {
                // An empty file yields null here and counts as no header; any IOException,
                // including a missing file, also returns false.
                hasPackageHeader = line.contains(XML_PROLOG);
            }
        } catch (IOException ioEx) {
            hasPackageHeader = false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioEx) {
                    // ignore
                }
            }

        }
        return hasPackageHeader;
    }

    public static String parsePackageXML(File dataFile) throws SharedCoreException {
        StringBuilder instrPkgBuilder = new StringBuilder();
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(dataFile);
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            // Reads up to and including the first line containing the closing root tag, with or
            // without a namespace prefix. A line feed follows each line, so CRLF input comes out
            // LF-separated, and later lines are never read.
            do {
                line = reader.readLine();
                // At end of file with no closing tag, line is null and StringBuilder appends the
                // text null plus a line feed before the loop stops.
                instrPkgBuilder.append(line);
                instrPkgBuilder.append(LINE_FEED); // append end of line character
            } while (line != null && !PACKAGE_CLOSE_TAG.matcher(line).find());

        } catch (IOException ioEx) {
            Object args[] = { dataFile.getAbsolutePath() };
            throw new SharedCoreException(LogMessage.M6601, args, ioEx);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ioEx) {
                 // ignore
            }
        }
        return instrPkgBuilder.toString();
    }

    public InstrumentPackage readPackageFileHeader(File dataFile, boolean addSatHeaders)
            throws SharedCoreException {

        // First get the instrument package XML
        this.instrPkgHeader = null;
        this.instrPkgHeader = parsePackageXML(dataFile);

        // Now turn the string into an input stream for the validation routine
        byte[] headerBytes = this.instrPkgHeader.getBytes(StandardCharsets.UTF_8);
        InputStream inputStream = new ByteArrayInputStream(headerBytes);

        InstrumentPackage instrPkg;
        try {
            // The absolute path names the byte stream for the loader and the error message; the
            // extracted header stays stored even if validation fails.
            this.loader.validatePackageFile(inputStream, dataFile.getAbsolutePath());
            instrPkg = this.loader.createInstrumentPkg(addSatHeaders);
        } catch (DacnetException dacEx) {
            Object args[] = { dataFile.getAbsolutePath() };
            throw new SharedCoreException(LogMessage.M6601, args, dacEx);
        }

        return instrPkg;
    }
}
