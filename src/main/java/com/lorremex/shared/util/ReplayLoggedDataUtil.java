/*
 * Lets the user pick a logged CSV data file for replay and checks that it was logged by the
 * expected instrument. The constructor points a file chooser at the replay folder stored in the
 * instrument-type preferences. selectLoggedDataFile shows the chooser, saves the chosen file's
 * folder back to those preferences, then reads the file's package header and compares its
 * identifier with the one passed in. Any failure shows a modal error dialog and returns false. The
 * getters read fields filled in by the last selection, so they hold null until a file has been
 * chosen and its header read.
 */
package com.lorremex.shared.util;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.filefilter.BaseFileFilter;
import com.lorremex.shared.ui.filefilter.RegularExpressionFileFilter;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;

import javax.swing.JFileChooser;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

public class ReplayLoggedDataUtil
{
    // Display text constants
    private static final String FILE_CHOOSER_TITLE = NbBundle.getMessage(ReplayLoggedDataUtil.class, "ReplayLoggedDataUtil.1");
    private static final String FILE_FORMAT_ERROR_TITLE = NbBundle.getMessage(ReplayLoggedDataUtil.class, "ReplayLoggedDataUtil.2");
    private static final String WRONG_INSTRUMENT_ERROR_TITLE = NbBundle.getMessage(ReplayLoggedDataUtil.class, "ReplayLoggedDataUtil.3");
    
    private final JFileChooser loggedDataFileChooser;
    private InstrumentPkgConfig pkgConfig;
    private InstrumentPackage instrumentPkg;
    private File loggedDataFile;
    
    private final InstrumentTypePreferences instrTypePrefs;
    private final String instrumentIdentifier;
    private final InstrumentType instrType;

    public ReplayLoggedDataUtil(InstrumentTypePreferences instrTypePrefs,
                                String fileBrowserType, String instrumentIdentifier,
                                InstrumentType instrType)
    {
        this.instrTypePrefs = instrTypePrefs;
        this.instrumentIdentifier = instrumentIdentifier;
        this.instrType = instrType;
        loggedDataFileChooser = new JFileChooser();
        // Starts browsing in the last folder used for replay, or the default data folder if none
        // was stored.
        File defaultDir = new File(instrTypePrefs.getReplayLoggedDataFolder());
        // Lists only files whose names match the CSV pattern, under the description given by
        // fileBrowserType.
        BaseFileFilter fileFilter = new RegularExpressionFileFilter(
                fileBrowserType, FileType.CSV.getFilenameRegExp());
        // Initialize the file chooser dialog
        loggedDataFileChooser.setDialogTitle(FILE_CHOOSER_TITLE);
        loggedDataFileChooser.setCurrentDirectory(defaultDir);
        loggedDataFileChooser.setFileFilter(fileFilter);
    }
    
    public boolean selectLoggedDataFile(Component fileBrowserParent)
    {
        boolean setupSuccessful = false;
        // Show the log file browse dialog
        int returnValue = loggedDataFileChooser.showOpenDialog(fileBrowserParent);
        // On cancel or a chooser error, nothing changes and false is returned, so the previous
        // file and package stay in place.
        if (returnValue == JFileChooser.APPROVE_OPTION)
        {
            // Get the selected log file name & store the containing folder
            loggedDataFile = loggedDataFileChooser.getSelectedFile();
            // The folder is stored before validation, so even a rejected file sets where the next
            // browse starts.
            instrTypePrefs.storeReplayLoggedDataFolder(loggedDataFile.getParent());
            // Validate the log file and get its instrument package
            setupSuccessful = validateLoggedDataFile();
        }
        return setupSuccessful;
    }
    
    public InstrumentPackage getInstrumentPackage()
    {
        return instrumentPkg;
    }
    
    public String getPackageFileHeader()
    {
        return pkgConfig.getPackageFileHeader();
    }
    
    public File getLoggedDataFile()
    {
        return loggedDataFile;
    }

    private void showErrorDialog(String errorTitle, String errorMsg) 
    {
        DialogDescriptor dd = new DialogDescriptor(errorMsg, errorTitle);
        dd.setMessageType(DialogDescriptor.ERROR_MESSAGE);
        // A single OK button replaces the default options.
        dd.setOptions(new String[]{"OK"});
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        // The two-argument DialogDescriptor is modal, so this call blocks until the user dismisses
        // the error.
        dialog.setVisible(true);
        dialog.toFront();        
    }    

    // Validates the log file by reading its package header and comparing
    // the instrument identifier
    private boolean validateLoggedDataFile()
    {
        boolean logFileValidated = false;
        
        // A missing file returns false without any dialog.
        if (loggedDataFile != null && loggedDataFile.exists())
        {
            try
            {
                pkgConfig = InstrumentPkgConfig.getInstance();
                // Headers are read without the extra sat headers.
                boolean addSatHeaders = false;
                instrumentPkg = pkgConfig.readPackageFileHeader(loggedDataFile, addSatHeaders);
                // Check if the instrument package and the type of instrument
                // it represents match
                boolean rightInstrument = instrumentPkg.getIdentifier().equals(instrumentIdentifier);
                // On a mismatch, instrumentPkg still holds the package just read, so
                // getInstrumentPackage returns it even though this method returns false.
                if (!rightInstrument)
                {
                    String errMsg = NbBundle.getMessage(ReplayLoggedDataUtil.class, 
                            "ReplayLoggedDataUtil.4", loggedDataFile.getName(), instrType.toString());
                    showErrorDialog(WRONG_INSTRUMENT_ERROR_TITLE, errMsg);
                    logFileValidated = false;
                }
                else
                {
                    logFileValidated = true;
                }
            }
            catch (SharedCoreException scEx)
            {
                // Builds the dialog text from the exception's event message and its parameters.
                final String errMsg = EventLog.formatMessage(scEx.
                        getEventMessage(), scEx.getEventParameters());
                showErrorDialog(FILE_FORMAT_ERROR_TITLE, errMsg);
            }
        }
        return logFileValidated;
    }    
}
