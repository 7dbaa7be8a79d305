package com.lorremex.shared.util;

import com.lorremex.dacnet.consumer.SensorErrorType;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.TransferMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Collection of general utility methods for the SharedLib package.
 * 
 */
public class SharedUtils {

    /** The time stamp pattern used for output file naming. */
    private static final String TIME_STAMP_PATTERN = "yyyyMMdd'T'HHmmss";

    /** The UTF-8 character set name. */
    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * This defines the xmodem pad character. Note: this is a byte value
     */
    private static final byte XMODEM_PAD_BYTE = 0x1A;

    private static final long KILOBYTES = 1024;

    /** Size of in-memory buffer for file transfers (bytes) */
    private static final int FILE_BUFFER_SZ = 8192;

    /** Standard length of the base portion of a short file name. */
    private static final int MAX_FN_BASE_LEN = 8;

    /** Standard length of the extension portion of a short file name. */
    private static final int MAX_FN_EXT_LEN = 3;

    /** Standard opening bracket character. */
    private static final String OPENING_BRACKET = "(";

    /** Standard closing bracket character. */
    private static final String CLOSING_BRACKET = ")";

    /** Standard space character. */
    private static final String SPACE = " ";

    /**
     * Default constructor (hidden)
     */
    protected SharedUtils() {

    }

    /**
     * Returns the TelemetryFrameDefn for the given TransferMode.
     * <p>
     * Note: not all TransferModes are valid for use with a TelemetryFrameDefn. If an invalid TransferMode is specified
     * a SharedCoreException will be thrown.
     * 
     * @param instrument The Instrument object from which to return the TelemetryFrameDefn.
     * @param transferMode The TransferMode value defining which type of frame definition should be returned.
     * @param ascFramePrefix The frame prefix to use for full ASCII transfer frames.
     * @param binFramePrefix The frame prefix to use for full binary transfer frames.
     * @param conFramePrefix The frame prefix to use for concentration transfer frames.
     * @return Returns the TelemetryFrameDefn associated with the given TransferMode.
     * @throws SharedCoreException
     */
    public static TelemetryFrameDefn getFrameDefinition(Instrument instrument, TransferMode transferMode,
            String ascFramePrefix, String binFramePrefix, String conFramePrefix) throws SharedCoreException {
        // create a collection of all the frame definitions for the instrument.
        Collection<TelemetryFrameDefn> frameDefnList = instrument.getFrameDefns();
        // Stays null, and is returned as null, when no frame definition carries the prefix chosen
        // for the mode.
        TelemetryFrameDefn frameDefn = null;

        switch (transferMode) {
            case FULL_ASCII:
                frameDefn = getFrameDefinition(frameDefnList, ascFramePrefix);
                break;
            case FULL_BINARY:
                frameDefn = getFrameDefinition(frameDefnList, binFramePrefix);
                break;
            case CONCENTRATION:
                frameDefn = getFrameDefinition(frameDefnList, conFramePrefix);
                break;
            // REDUCED_BINARY, NONE and APF_FORMAT all land here, so this overload throws for them.
            // The six-argument overload handles them.
            default:
                Object[] msgParams = new Object[] { transferMode.toString() };
                throw new SharedCoreException(LogMessage.M6628, msgParams);
        }

        return frameDefn;
    }

    /**
     * Returns the TelemetryFrameDefn for the given TransferMode.
     * <p>
     * This version of getFrameDefinition supports the type TransferModes.REDUCED_BINARY type.
     * <p>
     * Note: this particular method can handle TransferModes.NONE and TransferModes.APF_FORMAT. This method returns null
     * in either transfer mode.
     * <p>
     * 
     * @param instrument The Instrument object from which to return the TelemetryFrameDefn.
     * @param transferMode The TransferMode value defining which type of frame definition should be returned.
     * @param ascFramePrefix The frame prefix to use for full ASCII transfer frames.
     * @param binFramePrefix The frame prefix to use for full binary transfer frames.
     * @param redFramePrefix The frame prefix to use for reduced binary transfer frames.
     * @param conFramePrefix The frame prefix to use for concentration transfer frames.
     * @return Returns the TelemetryFrameDefn associated with the given TransferMode. Can be null.
     * @throws SharedCoreException
     */
    protected static TelemetryFrameDefn getFrameDefinition(Instrument instrument, TransferMode transferMode,
            String ascFramePrefix, String binFramePrefix, String redFramePrefix, String conFramePrefix)
            throws SharedCoreException {
        // Stays null, and is returned as null, when no frame definition carries the prefix chosen
        // for the mode.
        TelemetryFrameDefn frameDefn = null;

        // TransferModes NONE and APF_FORMAT return a null frame definition without any other
        // processing.
        if (transferMode.equals(TransferMode.NONE) || transferMode.equals(TransferMode.APF_FORMAT)) {
            return frameDefn;
        }

        // create a collection of all the frame definitions for the instrument.
        Collection<TelemetryFrameDefn> frameDefnList = instrument.getFrameDefns();

        switch (transferMode) {
            case FULL_ASCII:
                frameDefn = getFrameDefinition(frameDefnList, ascFramePrefix);
                break;
            case FULL_BINARY:
                frameDefn = getFrameDefinition(frameDefnList, binFramePrefix);
                break;
            case CONCENTRATION:
                frameDefn = getFrameDefinition(frameDefnList, conFramePrefix);
                break;
            case REDUCED_BINARY:
                frameDefn = getFrameDefinition(frameDefnList, redFramePrefix);
                break;
            default:
                Object[] msgParams = new Object[] { transferMode.toString() };
                throw new SharedCoreException(LogMessage.M6628, msgParams);
        }

        return frameDefn;
    }

    /**
     * Returns the first frame definition in the given collection that maches the provided frame identifier prefix.
     * 
     * @param frameDefnList Collection of TelemetryFrameDefn objects to search through.
     * @param frameIdPrefix The String value of the frame identifier prefix.
     * @return Returns the matching TelemetryFrameDefn for the given frame identifier prefix.
     */
    public static TelemetryFrameDefn getFrameDefinition(Collection<TelemetryFrameDefn> frameDefnList,
            String frameIdPrefix) {
        // Returns the first match in the collection's iteration order. Prefix "AB" matches the
        // identifiers "AB" and "AB12" alike, so if one prefix is the start of another, the order
        // of the list decides which definition is returned.
        for (TelemetryFrameDefn frameDefn : frameDefnList) {
            String identifier = frameDefn.getIdentifier();
            if (identifier.startsWith(frameIdPrefix)) {
                return frameDefn;
            }
        }

        return null;
    }

    /**
     * Checks the value is within the min and max bounds
     * 
     * @param field the name of the field
     * @param val the checked value of the field
     * @param min minimum value allowed
     * @param max maximum value allowed
     * @throws InvalidParamException If the value is outside of the min and max bounds
     */
    public static void checkRange(String field, double val, double min, double max) throws InvalidParamException {

        // Both bounds are inclusive. A NaN value fails both comparisons and so passes the check.
        // The message reads, for example, "depth" + text + "0.0<depth (12.5) <10.0".
        if ((val < min) || (val > max)) {
            throw new InvalidParamException(field + Messages.getString("SharedUtils.1") + min + "<" + field
                    + " (" + val + ") <" + max);
        }
    }

    /**
     * Checks the value is within the min and max bounds
     * 
     * @param field the name of the field
     * @param val the checked value of the field
     * @param min minimum value allowed
     * @param max maximum value allowed
     * @throws InvalidParamException If the value is outside of the min and max bounds
     */
    public static void checkRange(String field, int val, int min, int max) throws InvalidParamException {

        if ((val < min) || (val > max)) {
            throw new InvalidParamException(field + Messages.getString("SharedUtils.1") + min + "<" + field
                    + " (" + val + ") <" + max);
        }
    }

    /**
     * Checks the date value is within the min and max bounds.
     * 
     * @param field the name of the field
     * @param val the checked value of the field
     * @param min minimum value allowed
     * @param max maximum value allowed
     * @throws InvalidParamException If the value is outside of the min and max bounds
     */
    public static void checkRange(String field, Date val, Date min, Date max) throws InvalidParamException {
        // Dates are shown in UTC whatever the default zone is, so the message does not change from
        // machine to machine.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Both bounds are inclusive. A value equal to min or max is accepted.
        if (val.before(min) || val.after(max)) {
            String msg = field + Messages.getString("SharedUtils.1") + df.format(min) + "<= " + field + " ("
                    + df.format(val) + ") <= " + df.format(max);
            throw new InvalidParamException(msg);
        }
    }

    /**
     * Takes an instrument package file and ensures that it can be parsed as an instrument package.
     * 
     * @param instrIdFile File containing an SRE instrument package format.
     * @throws SharedCoreException
     */
    public static void validateInstrumentPkgFile(File instrIdFile) throws SharedCoreException {
        InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
        pkgConfig.validatePackageFile(instrIdFile);
    }

    /**
     * Validates the serial numbers. Checks that the serial number in the InstrumentPackage matches the serial number
     * provided.
     * 
     * @param instrPkg
     * @param instrSN
     * @throws SharedCoreException
     */
    public static void validateSerialNumbers(InstrumentPackage instrPkg, Integer instrSN) throws SharedCoreException {
        // The instrument is looked up by the package's own identifier. A package with no
        // instrument under that identifier is rejected with M6668.
        Instrument instrument = instrPkg.getInstrument(instrPkg.getIdentifier());
        if (instrument == null) {
            throw new SharedCoreException(LogMessage.M6668);
        }
        Integer instPkgFileSN;
        try {
            // The serial number in the package must be a plain decimal integer. Text such as
            // "SN123" is rejected with M6680.
            instPkgFileSN = Integer.valueOf(instrument.getSerialNumber());
        } catch (NumberFormatException nfEx) {
            throw new SharedCoreException(LogMessage.M6680, nfEx);
        }

        // Compared as int values because comparing two Integer objects with != would test object
        // identity. A null instrSN throws NullPointerException here.
        if (instPkgFileSN.intValue() != instrSN.intValue()) {
            Object[] msgParams = new Object[] { instPkgFileSN, instrSN };
            throw new SharedCoreException(LogMessage.M6659, msgParams);
        }
    }

    /**
     * Copies the contents of an input stream to an output stream.
     * 
     * @param in The InputStream object containing the data to be copied.
     * @param out The OutputStream object to write the data to.
     * @throws IOException
     */
    private static void copyInputStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int len;

        // On a ZipInputStream, read returns -1 at the end of the current entry, so this copies
        // exactly one entry and not the rest of the archive.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * This function unzips the contents of a zip file and returns a list of file objects for the location of the
     * unzipped files.
     * <p>
     * Warning: an overwrite check is not performed by this function. Any files with the same name contained in the zip
     * file will be overwritten.
     * 
     * @param srcFile The file to be unzipped.
     * @param dstDir The destination directory to unzip the contents of the zip file into.
     * @return Returns an list of the unzipped files.
     * @throws IOException
     */
    public static ArrayList<File> unzipFile(File srcFile, File dstDir) throws IOException {
        // create a collection of the files to be returned.
        ArrayList<File> fileList = new ArrayList<File>();

        // create the input stream on the zip file.
        ZipInputStream zipInput = new ZipInputStream(new FileInputStream(srcFile));

        // If the output directory doesn't exist, create it.
        if (!dstDir.exists()) {
            // Created before any entry is read, so the containment check has a real directory to
            // resolve against.
            dstDir.mkdirs();
        }

        String dstDirPath = dstDir.getAbsolutePath();

        // extract the first entry of the zip file.
        ZipEntry zipEntry = zipInput.getNextEntry();

        // loop until the end of the zip file is detected.
        while (zipEntry != null) {

            if (zipEntry.isDirectory()) {
                // This is a directory, check if it exists and add to unzip directory.
                File dirFile = new File(dstDirPath + File.separator + zipEntry.getName());
                // Runs before mkdirs, so no directory is created for an entry that resolves
                // outside dstDir.
                checkInsideDirectory(dstDir, dirFile, zipEntry.getName());
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
            } else {
                // This is a file generate a file name from the zip entry name and unzip directory.
                File unzipFile = new File(dstDirPath + File.separator + zipEntry.getName());
                // Runs before the output stream is opened, so nothing is written outside dstDir.
                checkInsideDirectory(dstDir, unzipFile, zipEntry.getName());
                unzipFile.getParentFile().mkdirs();

                // create an output stream and copy the contents of the zip file entry to the output
                // stream.
                FileOutputStream outputStream = new FileOutputStream(unzipFile.getAbsolutePath());
                copyInputStream(zipInput, outputStream);
                outputStream.close();

                // add the new unzip file to the collection.
                fileList.add(unzipFile);
            }

            zipEntry = zipInput.getNextEntry();
        }

        // close the zip input stream.
        zipInput.close();

        // Holds file entries only, in archive order. Directory entries are never added.
        return fileList;
    }

    /**
     * Ensures that a file resolved from a zip entry name lies within the given directory.
     * 
     * @param dir The directory the file must be located in.
     * @param file The file resolved from the zip entry name.
     * @param entryName The name of the zip entry.
     * @throws IOException If the file resolves to a location outside of the directory.
     */
    private static void checkInsideDirectory(File dir, File file, String entryName) throws IOException {
        // Canonical paths resolve ".." segments and symbolic links, so an entry such as "../x" is
        // compared by where it really lands.
        String basePath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/out2/f" from passing as inside "/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The directory itself is accepted, for example an entry "./". Anything else must lie
        // strictly below it.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
    }

    /**
     * This function zips the contents a file. If the setPath flag is true, the ZipEntry will be constructed using the
     * path parameter. If false, only the file name will be contained in the ZipEntry.
     * <p>
     * 
     * @param srcFile The file to be zipped.
     * @param zipFile The target zip file.
     * @param setPath Flag to set the entry path. Setting true includes the input file's path in the zip entry name.
     * @throws IOException
     */
    public static void zipFile(File srcFile, File zipFile, boolean setPath) throws IOException {
        // create the output stream on the zip file.
        ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zipFile));
        ZipEntry zipEntry = null;

        // With setPath true the entry name is the path exactly as the File was built, relative or
        // absolute, separators included.
        if (setPath) {
            // include the source file's path.
            zipEntry = new ZipEntry(srcFile.getPath());
        } else {
            // exclude the source file's path.
            zipEntry = new ZipEntry(srcFile.getName());
        }

        // create the zip entry for the file.
        output.putNextEntry(zipEntry);

        // create an input stream for the source file.
        FileInputStream input = new FileInputStream(srcFile);
        // Closing the ZipOutputStream below finishes the entry and writes the archive's central
        // directory. Until then the zip is not readable.
        copyInputStream(input, output);

        // close the destination stream.
        output.close();

        // close the input stream.
        input.close();
    }

    /**
     * This function zips the contents of an array of files. If the setPath flag is true, the ZipEntry will be
     * constructed using the path parameter. If false, only the file name will be contained in the ZipEntry.
     * <p>
     * 
     * @param srcFiles The files to be zipped.
     * @param zipFile The target zip file.
     * @param setPath Flag to set the entry path. Setting true includes the input file's path in the zip entry name.
     * @throws IOException
     */
    public static void zipFiles(File[] srcFiles, File zipFile, boolean setPath) throws IOException {
        // create the output stream on the destination zip file.
        ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zipFile));

        // loop through each source file.
        for (File srcFile : srcFiles) {
            ZipEntry zipEntry = null;

            // If the setPath flag is true, include the source file's path, else use source file name only.
            if (setPath) {
                zipEntry = new ZipEntry(srcFile.getPath());
            } else {
                // Two source files with the same name, or with setPath the same path, make
                // putNextEntry throw a ZipException for the duplicate entry.
                zipEntry = new ZipEntry(srcFile.getName());
            }

            // add the zip entry to package this file into the zip file.
            output.putNextEntry(zipEntry);

            // generate an input stream from the source file.
            FileInputStream input = new FileInputStream(srcFile);

            // copy the contents of the source file to the output zip file.
            copyInputStream(input, output);

            // close the input stream.
            input.close();
        }

        // close the output zip file.
        output.close();
    }

    /**
     * Wrapper function to copy file data from one file to another.
     * 
     * @param srcFile The source file to be copied from.
     * @param dstFile The destination file to copy the data to.
     * @throws IOException
     */
    public static void copyFile(File srcFile, File dstFile) throws IOException {
        // declare required file streams and channels.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        // Both streams are closed in the finally block whether or not the copy succeeds.
        try {
            // create input and output streams.
            inputStream = new FileInputStream(srcFile);
            // Creates the destination, or truncates an existing one, before any data is copied.
            outputStream = new FileOutputStream(dstFile);

            // generate file channels.
            FileChannel sourceChannel = inputStream.getChannel();
            FileChannel destinChannel = outputStream.getChannel();

            // perform the copy operation.
            sourceChannel.transferTo(0, sourceChannel.size(), destinChannel);
        } catch (IOException ioEx) {
            throw ioEx;
        } finally {
            // Ensure the input stream is closed.
            if (inputStream != null) {
                inputStream.close();
            }

            // Ensure the output stream is closed.
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Generates the next available file name by adding or incrementing a counter in the base file name.
     * <p>
     * This method will automatically add the counter before the file extension if it occurs at the end of the file
     * name. If something without an extension is provided, the counter will be appended at the end. An example of an
     * acceptable value would be 'darkdata.txt'. This would generate the next set of files as 'darkdata(2).txt',
     * 'darkdata(3).txt', ...
     * 
     * @param outputDir The directory that would hold the file.
     * @param fileName The full name of the file to generate the next available variation name for.
     * @return Returns a File object for the next available file with an orignial file name.
     *         <p>
     *         Note: the returned File is guaranteed to not exist at the time this method is called.
     */
    public static File getNextFile(File outputDir, String fileName) {
        // The last dot splits the name, so "data.tar.gz" becomes "data.tar(2).gz". A name with no
        // dot gets the counter at its end, so "data" becomes "data(2)".
        int extIndex = fileName.lastIndexOf(".");
        String fnameBase = fileName;
        String fnameExt = "";
        if (extIndex != -1) {
            fnameBase = fileName.substring(0, extIndex);
            fnameExt = fileName.substring(extIndex);
        }

        // default to no counter at first
        File nextFile = new File(outputDir, fileName);

        // would this file name already exist?
        int counter = 2;
        while (nextFile.exists()) {
            // file exists, insert the counter in between file name and extension
            fileName = fnameBase + OPENING_BRACKET + counter + CLOSING_BRACKET + fnameExt;
            nextFile = new File(outputDir, fileName);
            counter++;
        }

        return nextFile;
    }

    /**
     * Subtracts a smaller map from a larger one and returns the subtracted map or an empty map if there is no
     * intersection.
     * 
     * @param largeMap The larger map with a higher known count than the smaller map
     * @param smallMap The smaller map with a lesser known count than the larger map
     * 
     * @return the subtracted map. If there is no known intersection, an empty map will be returned. The subtracted
     *         map holds only the keys found in both maps.
     */
    public static SortedMap<Double, Double> subtractMap(SortedMap<Double, Double> largeMap,
            SortedMap<Double, Double> smallMap) {
        // A TreeMap, so the result comes back sorted by wavelength whatever the inputs are.
        SortedMap<Double, Double> difference = new TreeMap<Double, Double>();

        // loop through the arrays of keys. Subtract smaller data from larger
        for (Map.Entry<Double, Double> largeMapEntry : largeMap.entrySet()) {
            // Keys are matched by exact Double equality, so 400.0 and 400.0001 are different
            // wavelengths.
            Double wavelength = largeMapEntry.getKey();
            Double largeValue = largeMapEntry.getValue();

            Double smallValue = smallMap.get(wavelength);
            if (smallValue != null && largeValue != null) {
                difference.put(wavelength, largeValue - smallValue);
            } else {
                // something went wrong
                EventLog.instance().debug("Failed to find light or dark data for wavelength " + wavelength, "SharedLib");
            }
        }

        return difference;
    }

    /**
     * Builds a summary of the sensors reporting an error, as identifier and error type pairs.
     * 
     * @param values The sensor values to check.
     * @return Returns the summary string.
     */
    public static String getErrorSensors(SortedMap<Integer, SensorValue> values) {
        // Each sensor in error is appended as "id:type,", so the result ends with a comma. With no
        // errors the result is just "Sensors:". Entries follow the map's integer key order.
        StringBuilder sb = new StringBuilder("Sensors:");
        for (SensorValue value : values.values()) {
            if (!value.getErrorType().equals(SensorErrorType.NO_ERRORS)) {
                String errorType = value.getErrorType().toString();
                sb.append(value.getIdentifier()).append(":").append(errorType).append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Indicates if a byte is an XModem pad byte.
     * 
     * @param data The byte value to be checked.
     * @return Returns true if this byte is an XModem pad, false otherwise.
     */
    public static boolean isXModemPadByte(byte data) {
        return (data == XMODEM_PAD_BYTE);
    }

    /**
     * Removes the xmodem pad bytes from an xmodem formatted file. Pad bytes are used to bulk the overall size of the
     * data transferred up to the next size of 128 bytes. These bytes must be removed before the file can be used as a
     * ConfigFile.
     * 
     * @param dataFilePath the string path for the file wanting to have the xmodem bytes removed.
     * @throws SharedCoreException
     */
    public static void removeXModemPadding(String dataFilePath) throws SharedCoreException {
        try {
            // open the file for reading and writing
            RandomAccessFile raFile = new RandomAccessFile(dataFilePath, "rw");

            // seek to the end of the file to start workings backwards
            long length = raFile.length();
            // An empty file is left untouched.
            if (length > 0) {
                // scan backwards through the file until find that the first byte of the
                // pad is found
                byte data;
                do {
                    // seek to the next byte
                    // work backwards from the end
                    raFile.seek(--length);
                    data = raFile.readByte();

                    // is this the beginning of the pad bytes?
                } while (length > 0 && isXModemPadByte(data));

                // check if the entire file should be clear. The length will be zero in
                // this case.
                if (length == 0 && isXModemPadByte(data)) {
                    // all the bytes are padding, clear the file entirely
                    raFile.setLength(0);
                } else {
                    // set the length of the file to be one more than the length because
                    // the length
                    // number starts from zero
                    raFile.setLength(++length);
                }

                // close the file
                raFile.close();
            }
        } catch (Exception genEx) {
            throw new SharedCoreException(LogMessage.M6806, genEx);
        }
    }

    /**
     * This function generates an XModem CRC16 checksum for a provided byte data element.
     * 
     * @param crc The current CRC checksum value of file.
     * @param data The byte value used to update the checksum.
     * @return Returns an integer value representing the new checksum computed using the provided data byte parameter.
     */
    private static int updateXmodemCRC(int crc, byte data) {
        // A negative byte is sign-extended here, setting bits above bit 15. Left shifts only move
        // those bits further up and the bit-15 test never sees them, so the final mask removes
        // them and the result is unaffected.
        crc = crc ^ (data << 8);

        // One pass per data bit, most significant bit first. When bit 15 is set before the shift,
        // the shifted value is XORed with 0x1021.
        for (int i = 0; i < 8; i++) {
            if ((crc & 0x8000) != 0) {
                crc = (crc << 1) ^ 0x1021;
            } else {
                crc = crc << 1;
            }
        }
        // Shifting an int carries bits past bit 15, so the mask keeps the running value in 16 bits
        // (0 to 65535).
        return crc & 0xFFFF;
    }

    /**
     * This function generates a check sum value for an input data stream. Note that the function does not change the
     * data in the stream, it simply accumulates checksum values.
     * 
     * @param file file stream to data stream to be used to generate the checksum.
     * 
     * @return Returns the 16 bit checksum of the provided data stream.
     */
    public static int calculateIdentity(File file) throws SharedCoreException {
        // stream on the file to be read
        FileInputStream inputStream = null;

        // The checksum starts from 0.
        int identity = 0;
        try {
            // create the input stream
            inputStream = new java.io.FileInputStream(file);

            // continuously read in bytes until the end of the input stream
            int dataByte;
            while ((dataByte = inputStream.read()) != -1) {
                // read in the next byte
                byte data = (byte) (dataByte & 0xFF);

                // see if this byte is a pad character
                if (!isXModemPadByte(data)) {
                    // only include the byte if not a pad character
                    identity = updateXmodemCRC(identity, data);
                }
            }
        } catch (Exception genEx) {
            throw new SharedCoreException(LogMessage.M6804, genEx);
        } finally {
            // ensure the stream is closed once read
            if (inputStream != null) {
                // A failure to close is ignored, so the computed value is still returned.
                try {
                    inputStream.close();
                } catch (IOException ioEx) {

                }
            }
        }

        return identity;
    }

    /**
     * Calculates the number of seconds since the start of the day, according to the specified time zone.
     * 
     * @param clockTime Time stamp used to generate the number of seconds.
     * @param timeZone The TimeZone object indicating which time zone to use when calculating the seconds of the day.
     * 
     * @return Returns an integer value representing the number of seconds, according to the specified time zone,
     *         elapsed between midnight and the supplied clock time.
     */
    public static int calculateSecondsOfDay(Date clockTime, TimeZone timeZone) {
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.setTime(clockTime);

        // Built from the wall-clock fields in the given zone, in the range 0 to 86399.
        // Milliseconds are dropped. Example: 13:05:30 gives 13*3600 + 5*60 + 30 = 47130. On a
        // daylight-saving change day this is clock time, not elapsed time.
        int seconds = calendar.get(GregorianCalendar.HOUR_OF_DAY) * 3600
                + calendar.get(GregorianCalendar.MINUTE) * 60 + calendar.get(GregorianCalendar.SECOND);

        return seconds;
    }

    /**
     * Returns a tree map of the lines of a file.
     * 
     * @param filePath is the file path of the file whose lines will be stored
     * @return a TreeMap where each entry represents a line number and the corresponding contents of that line
     */
    public static TreeMap<Integer, String> getLines(String filePath) throws SharedCoreException {
        // creating a tree map to store the contents of the file
        TreeMap<Integer, String> lines = new TreeMap<Integer, String>();
        // creating index to keep track of the line of the file
        int index;

        BufferedReader reader = null;
        // reader is instantiated with the file
        try {
            FileInputStream inFile = new FileInputStream(filePath);
            // Always decoded as UTF-8 whatever the platform default is.
            reader = new BufferedReader(new InputStreamReader(inFile, Charset.forName(UTF8_CHARSET)));
            // setting index to 1 for the first line
            index = 1;
        } catch (FileNotFoundException fnfEx) {
            // A missing file and a read failure both surface as M1604.
            throw new SharedCoreException(LogMessage.M1604, fnfEx);
        }

        try {
            String line;
            // while there are lines being read
            while ((line = reader.readLine()) != null) {
                // adding the line and line number to the tree map
                lines.put(index++, line);
            }
        } catch (IOException ioEx) {
            throw new SharedCoreException(LogMessage.M1604, ioEx);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // ignore
            }
        }

        return lines;
    }

    /***
     * Checks if a string is parseable as an Integer.
     * 
     * @param input String to check.
     * @return true if input is an Integer else false.
     */
    public static boolean isInteger(String input) {
        try {
            // Input that is null, has surrounding whitespace, or is beyond the int range all throw
            // NumberFormatException and so give false. A leading '+' or '-' is accepted.
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException ex) {
            // ignore
        }

        return false;
    }

    /**
     * This function generates a CRC32 checksum for the contents of a file.
     * <p>
     * Note: the checksum is generated over the contents of the file, not the file itself.
     * 
     * @param file The File object to generate the checksum for
     * @return The long 32-bit checksum value for the file provided via the file parameter.
     * @throws IOException
     * 
     */
    public static long calculateCRC(File file) throws IOException {
        // create a variable used to hold the check sum value.
        long checkSum = 0L;

        // try to open a stream on the file.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException fnfEx) {
            // file not found, return zero
            return checkSum;
        }

        // open a try block to handle errors when reading data.
        try {
            // call the helper method to calculate the file's checksum.
            checkSum = calculateFileCRC32(fis);
        } catch (IOException ioEx) {
            // error, file could not be read.
            return checkSum;
        } finally {
            // close the stream.
            fis.close();
        }

        // return the checksum value.
        return checkSum;
    }

    /**
     * Wrapper function to generate a CRC32 checksum for an open file stream object.
     * 
     * @param inputStream An open stream to the file to generate the checksum for.
     * @return Returns a 32-bit long value representing the checksum for the provided file.
     * @throws IOException
     */
    private static long calculateFileCRC32(FileInputStream inputStream) throws IOException {
        // build a CRC32 object.
        CRC32 crc32 = new CRC32();

        // reset the checksum to zero.
        crc32.reset();

        // create a buffer to copy the data into.
        byte[] buffer = new byte[FILE_BUFFER_SZ];

        int bytesRead;

        // loop through the file and generate the check sum.
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            // update the check sum value.
            crc32.update(buffer, 0, bytesRead);
        }

        // return the check sum value.
        return crc32.getValue();
    }

    /**
     * Returns the base portion of a file name by removing the file extension.
     * <p>
     * The returned value will contain all the data from the provided file name up to but not including the last period
     * (.) character. Only the characters after the last period should be considered the file extension.
     * <p>
     * Note: a null fileName returns null; an empty string is allowed.
     * 
     * @param fileName The file name to extract a base name from.
     * @return Returns the base name portion of the file.
     */
    public static String getFileBasename(String fileName) {
        String baseFn = fileName;
        if (fileName != null) {
            int dotIdx = fileName.lastIndexOf(".");
            if (dotIdx != -1) {
                // Only the last dot counts: "a.tar.gz" gives "a.tar". A name with no dot is
                // returned unchanged.
                baseFn = fileName.substring(0, dotIdx);
            }
        }

        return baseFn;
    }

    /**
     * Returns just the file extension portion of the provided file name.
     * <p>
     * The returned value will not contain the dot (.) character before the actual extension. If no dot is found in the
     * file name, or the file name is null, then an empty string is returned for the extension.
     * 
     * @param fileName The file name to extract the extension from.
     * @return Returns the file name extension.
     */
    public static String getFileExtension(String fileName) {
        String fnameExt = "";
        if (fileName != null) {
            int dotIdx = fileName.lastIndexOf(".");
            if (dotIdx != -1) {
                // Excludes the dot: "a.tar.gz" gives "gz", and "name." gives "".
                fnameExt = fileName.substring(dotIdx + 1);
            }
        }

        return fnameExt;
    }

    /**
     * Indicates if a given file name matches the standard short file name format.
     * <p>
     * A short file name is the format used with the 8.3 (up to 8 character base name and 3 character extension)
     * convention.
     * <p>
     * Note: if the input parameter is null then false is returned. An empty string is acceptable.
     * 
     * @param fileName The file name to be checked for length.
     * @return Returns true if the file name is a short file name. Otherwise false.
     */
    public static boolean isShortFileName(String fileName) {
        // a null file name is not valid.
        if (fileName == null) {
            return false;
        }

        // if the base portion of the file name is longer than the standard
        // length, then this isn't a short file name.
        String baseName = SharedUtils.getFileBasename(fileName);
        // Checks lengths only, not characters. "data.txt" passes, "longfilename" (12 characters,
        // no dot) fails, and "readme.text" fails on its 4-character extension.
        if (baseName.length() > MAX_FN_BASE_LEN) {
            return false;
        }

        // if the extension is longer than the standard length then this isn't a
        // short file .
        String fnameExt = SharedUtils.getFileExtension(fileName);
        if (fnameExt.length() > MAX_FN_EXT_LEN) {
            return false;
        }

        return true;
    }

    /**
     * Returns the default base file name for downloaded instrument data.
     * <p>
     * This is used as a convenience function to generate autosave file names. The default method of naming data is the
     * following:<br>
     * &lt;INSTRUMENT TYPE&gt;-&lt;INSTRUMENT SN&gt;-&lt;DATA TYPE&gt;-&lt;DATE TIME&gt;&lt;EXTENSION&gt;
     * 
     * @param timeZone The time zone to use for the date time value.
     * @param instrumentType The string value of the instrument type being used for the file base name.
     * @param serialNumber The string value of the instrument serial number using for the file base name.
     * @param outputType The string value of the output type (ascii, binary, ...) used for the file base name.
     * @param extension The string value of the file extension used for the file base name.
     * @return Returns the string value of the fully qualified base file name.
     */
    public static String getDefaultFilename(TimeZone timeZone, String instrumentType, String serialNumber,
            String outputType, String extension) {

        // Gives a 15-character stamp with a literal 'T' between date and time, in the supplied
        // zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_STAMP_PATTERN);
        dateFormat.setTimeZone(timeZone);
        Date now = Calendar.getInstance(timeZone).getTime();
        String timeStamp = dateFormat.format(now);
        // The extension is appended as given, so the caller must include the dot, for example
        // ".txt".
        return instrumentType + "-" + serialNumber + "-" + outputType + "-" + timeStamp + extension;
    }

    /**
     * Takes an input String and places it inside parenthesis. The prepend space flag controls whether the returned
     * String also has a leading space added to the returned value.
     * 
     * @param value String to be enclosed in the bracket characters.
     * @param prependSpace Flag to indicate the returned string should have a leading space character on the result.
     * @return The source string with a leading space if prepend is true, then the source string surrounded by brackets.
     */
    public static String encloseInBrackets(String value, boolean prependSpace) {
        String retString = (prependSpace) ? SPACE : "";
        // Example: ("abc", true) gives " (abc)" and ("abc", false) gives "(abc)".
        return retString += OPENING_BRACKET + value + CLOSING_BRACKET;
    }

}
