package com.lorremex.shared.util;

import com.lorremex.dacnet.util.EventLog;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JEditorPane;

import org.jfree.io.IOUtils;
import org.openide.cookies.EditorCookie;
import org.openide.cookies.OpenCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.NbBundle;

public class FileUtils {
    
    private static final int CONCAT_BUFFER_LEN = 8192;
    
    /**
     * Opens the file in the editor and refreshes its opened panes
     * 
     * @param textFile
     */
    public static void loadFile( File textFile ) throws Exception {
        // Change Java.io File to Openide FileObject
        File normalFile = FileUtil.normalizeFile( textFile ) ;
        // Expects an existing file; the cookies below are looked up without null checks.
        FileObject fo = FileUtil.toFileObject( normalFile );
        // Find data object from file object
        DataObject dob = DataObject.find(fo);
        OpenCookie openCookie = (OpenCookie) dob.getLookup().lookup(org.openide.cookies.OpenCookie.class);
        openCookie.open();
        EditorCookie edit = (EditorCookie) dob.getLookup().lookup(org.openide.cookies.EditorCookie.class);
        JEditorPane[] panes = edit.getOpenedPanes();
        if ( panes != null )
            for (JEditorPane pane : panes ) {
               // Refreshes panes already showing the file so they reflect its current content.
               pane.updateUI();
            }
    }
    
    /**
     * Open and view the file in the default OS Application
     * @param docFile the documentation file to view
     */
    public static void viewFileWithApplication( File docFile ) throws Exception {
        // The canonical path resolves relative segments and links before the file is handed to the
        // OS.
        Desktop.getDesktop
            ().open(new File( docFile.getCanonicalPath() ) );
    }
    
    /**
     * Gets the cal file revision
     * @param string the cal filename to parse
     * @return the character at the 7th index in the string
     */
    public static String getCalFileRev( String string ) {
        // Requires at least 8 characters; shorter names throw StringIndexOutOfBoundsException.
        return String.valueOf( string.charAt( 7 ) );
    }
    
    /**
     * Gets the log file revision
     * @param string the filename to parse
     * @return the first character in the string
     */
    public static String getLogFileRev( String string ) {
        // Throws on an empty string.
        return String.valueOf( string.charAt( 0 ) );
    }
    
    /**
     * Get the data file revision
     * @param filename the filename
     */
    public static String getDataFileRev( String filename ) {
        
        // Have to check if this starts with SCH or DIVE
        if ( filename.toUpperCase().startsWith("DIVE") ) {
            
            // Get the number revision
            int period = filename.indexOf( "." );
            // Uses the three characters before the first period, e.g. "DIVE0012.raw" gives "012"
            // and returns "12". This is outside the try, so a name with no period throws
            // StringIndexOutOfBoundsException here.
            String last3Chars = filename.substring( period-3, period );
            
            try {
                 Integer validInt = Integer.valueOf( last3Chars );
                 return validInt.toString();
            }
            catch ( Exception e ) {
                EventLog.instance().warn(LogMessage.M4607, "SharedCommon", last3Chars );
            }
        } else if ( filename.toUpperCase().startsWith("SCH") ) {
            
            // Get the number revision
            int period = filename.indexOf( "." );
            // Names with fewer than five characters before the first period throw
            // StringIndexOutOfBoundsException here.
            String last5Chars = filename.substring( period-5, period );
            String last4Chars = filename.substring( period-4, period );
            String last3Chars = filename.substring( period-3, period );
            
            // Tries five, then four, then three digits, logging each failure. For example,
            // "SCH12345.dat" gives "12345", and "SCHA0123.dat" gives "123".
            try {
                 Integer validInt = Integer.valueOf( last5Chars );
                 return validInt.toString();
            }
            catch ( Exception e ) {
                EventLog.instance().warn(LogMessage.M4607, "SharedCommon", last5Chars );
                try {
                    Integer validInt = Integer.valueOf( last4Chars );
                    return validInt.toString();
                }
                catch ( Exception exception ) {
                    EventLog.instance().warn(LogMessage.M4607, "SharedCommon", last4Chars );
                    try {
                        Integer validInt = Integer.valueOf( last3Chars );
                        return validInt.toString();
                    }
                    catch ( Exception error ) {
                        EventLog.instance().warn(LogMessage.M4607, "SharedCommon", last3Chars );
                    }
                }
            }
        }

        // Reached when the prefix is neither DIVE nor SCH, or when no width parses; callers get
        // null.
        EventLog.instance().error(LogMessage.M6621, "SharedCommon" );
        return null;
    }
    
    /**
     * Checks if a character is hexadecimal or whitespace
     * @param c the character to check
     * @return true if the character is hexadecimal or whitespace
     */
    public static boolean isHexStringChar(char c) {
        // Whitespace counts as valid, so isHex accepts spaced byte strings like "0A 1F". isDigit
        // also admits non-ASCII digits.
        return Character.isDigit(c) || Character.isWhitespace(c) || ("0123456789abcdefABCDEF".indexOf(c) >= 0);
    }

    /**
     * Checks if a string is hexadecimal
     * @param sampleData the string to check
     * @return true if all string characters are hexadecimal
     */
    public static boolean isHex( String sampleData ) {
        // An empty string returns true.
        for ( int i = 0; i < sampleData.length(); i++ ) {
            if ( !isHexStringChar( sampleData.charAt( i ) ) ) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns regular files only, recursing into subfolders. A missing or unreadable path yields
     * an empty collection.
     */
    public static Collection<File> getFiles( String path ) {
        Collection<File> files = new ArrayList<File>(); 
        File root = new File( path );
        File[] list = root.listFiles();

      if ( list != null ) {
        for ( File f : list ) {
          if ( f.isDirectory() ) {
              Collection<File> subFiels = getFiles( f.getAbsolutePath() );
              files.addAll( subFiels );
          }
          else {
              files.add( f );
          }
        }
      }
      
      return files;
    }
    /**
     * Deletes depth-first and stops at the first failure, leaving the rest in place. Also works on
     * a plain file.
     */
    public static boolean deleteDir( File dir ) {
        if ( dir.isDirectory() ) {
            String[] children = dir.list();
            if ( children != null )
                for ( String child : children ) {
                    boolean success = deleteDir(new File( dir, child ) );
                    if ( !success ) {
                        return false;
                    }
                }
            }

        // The directory is now empty so delete it
        return dir.delete();
    }
    
    /**
     * 
     * Arrange all of the files in the given folder into the supplied
     * zip file.
     *
     */
    public static void zipFolder( File folder, File zipFile ) throws IOException {
        // The file stream is closed when the ZipOutputStream in the overload below is closed.
        zipFolder( folder, new FileOutputStream( zipFile ) );
    }
    
    /**
     * Arrange all of the files in the given folder into the output stream.
     */
    public static void zipFolder( File folder, OutputStream outputStream ) throws IOException {
        try ( ZipOutputStream zipOutputStream = new ZipOutputStream( outputStream ) ) {
            // prefixLength strips the folder path and its separator. For example, folder "diag"
            // and file "diag/a/b.txt" give entry "a/b.txt". Entry names keep the platform
            // separator, and empty folders get no entry.
            processFolder( folder, zipOutputStream, folder.getPath().length() + 1 );
        }
    }
    
    /**
     * Process all files in the folder and its subfolders
     */
    private static void processFolder( File folder, ZipOutputStream zipOutputStream, int prefixLength ) 
        throws IOException {
        
        // The folder must be a readable directory.
        for ( File file : folder.listFiles() ) {
            if ( file.isFile() ) {
                ZipEntry zipEntry = new ZipEntry( file.getPath().substring( prefixLength ) );
                zipOutputStream.putNextEntry( zipEntry );
                try ( FileInputStream inputStream = new FileInputStream( file ) ) {
                    IOUtils.getInstance().copyStreams( inputStream, zipOutputStream );
                }
                // Each entry must be closed before the next putNextEntry.
                zipOutputStream.closeEntry();
            }
            else if ( file.isDirectory() ) {
                processFolder( file, zipOutputStream, prefixLength);
            }
        }
    }
    
    /**
     * Recursively copy files from a source directory to a destination directory.
     * 
     * @param source the source directory
     * @param destination the destination directory
     * @throws IOException 
     */
    public static void copyRecursive(File source, File destination) throws IOException {
        String[] fileNames = source.list();
        if (fileNames != null) {
            for (String fname : fileNames) {
                File current = new File(source.getPath(), fname);
                File copy = new File(destination.getPath(), fname);
                if (current.isDirectory()) {
                    Files.createDirectories(copy.toPath());
                    copyRecursive(current, copy);
                } else {
                    Files.copy(current.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static boolean isWritable(File file) {
        // Also returns false if the path does not exist.
        return Files.isWritable(file.toPath());
    }

    public static void concatFiles(File targetFile, File sourceFile) throws IOException {
        byte[] bytes = new byte[CONCAT_BUFFER_LEN];
        
        try (FileInputStream inputStream = new FileInputStream(sourceFile)) {
            int numBytes;
            while ((numBytes = inputStream.read(bytes)) > 0) {
                // Only append the bytes actually read
                if (numBytes < CONCAT_BUFFER_LEN) {
                    bytes = Arrays.copyOf(bytes, numBytes);
                }
                // Reopens the target for each chunk in append mode; CREATE makes the file on the
                // first write.
                Files.write(targetFile.toPath(), bytes, StandardOpenOption.WRITE, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
    }

    public static boolean checkDirectoryValidity(String dirType, File dirToCheck, boolean showDialogs) {
        boolean validDir = true;
        
        if (dirToCheck.exists()) {
            // An existing non-directory fails without showing a dialog.
            if (!dirToCheck.isDirectory()) {
                validDir = false;
            }
        } else {
            // mkdirs also creates any missing parents.
            boolean dirCreated = dirToCheck.mkdirs();
            if (!dirCreated) {
                if (showDialogs) {
                    String title = NbBundle.getMessage(FileUtils.class,
                            "FileUtils.checkDirValidity.missing.title");
                    String message = NbBundle.getMessage(FileUtils.class,
                            "FileUtils.checkDirValidity.missing.msg", dirType, dirToCheck.getPath());
                    DialogUtil.showWarningDialog(message, title);
                }
                validDir = false;
            }
        }
        
        // Checked only for an existing or newly created directory, so at most one dialog appears.
        if (validDir && !isWritable(dirToCheck)) {
            if (showDialogs) {
                String title = NbBundle.getMessage(FileUtils.class,
                        "FileUtils.checkDirValidity.permission.title");
                String message = NbBundle.getMessage(FileUtils.class,
                        "FileUtils.checkDirValidity.permission.msg", dirType, dirToCheck.getPath());
                DialogUtil.showWarningDialog(message, title);
            }
            validDir = false;
        }
        
        return validDir;
    }

 }
