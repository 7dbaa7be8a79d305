package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.converter.APFDataConverter;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.ConvertAPFFilesPanel;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.util.SharedInputOutputTabs;
import com.lorremex.shared.util.SharedUtils;
import com.lorremex.view.util.Util;
import com.lorremex.viewer.util.LogMessage;

import java.awt.Cursor;
import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.InputOutput;
import org.openide.windows.WindowManager;

/**
 * Shows the dialog that allows the user to select APF files to convert to a full ASCII format
 */
public class ShowConvertAPFFilesDialogAction extends CallableSystemAction 
        implements SharedAction, 
                   ConnectedStateAction, 
                   DisconnectedStateAction,
                   FrameCountListener
{
    private static final long serialVersionUID = 3242346089127598511L;
    private final SUNAComUIController uiController;
    private ProgressHandle progHandle;
    private ErrorHandler handler;
    /**
     * Set through invokeLater queued in the constructor, so it is filled in on the Swing thread
     * after construction.
     */
    private JFrame mainWin;  // reference to the main window as a JFrame, allows for a window glass pane
    
    /**
     * The cumulative lost-byte count from the converter's last report, kept so each report can be
     * turned into an increment.
     */
    private long totalLost = 0;
    /**
     * The bytes counted for the current file only; it is reset by startFileProgress.
     */
    private int totalCount = 0;
    private int progTotal; // needs to be an int for progHandle

    /**
     * Constructor
     */
    public ShowConvertAPFFilesDialogAction() 
    {
        this.uiController = SUNAComUIController.getInstance();

        // ensure that we have the reference to the main launcher window in swing thread
        SwingUtilities.invokeLater(() -> 
        {
            // get a reference to the main window
            mainWin = (JFrame)WindowManager.getDefault().getMainWindow();
        });
    }
    
    /**
     * Set the error handler that this action will call if there is an error
     * @param errorHandler sets the error handler that errors can be sent to
     */
    @Override
    public void setErrorHandler(ErrorHandler errorHandler)
    {
        handler = errorHandler;
    }

    @Override
    public void performAction()
    {
        // UI components
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = { okBn, cancelBn };
        
        // provide a panel for the user to select raw data files for conversion
        ConvertAPFFilesPanel panel = new ConvertAPFFilesPanel(okBn);
        
        /// build the dialog around the panel
        DialogDescriptor dd = new DialogDescriptor(
            panel, // panel
            "Convert APF Data Files to Full ASCII", // dialog title
            true,  // modal
            buttons, // buttons
            cancelBn, // default button
            DialogDescriptor.DEFAULT_ALIGN,
            HelpCtx.DEFAULT_HELP,
            null);
        // Both OK and Cancel close the dialog; only OK starts a conversion.
        dd.setClosingOptions(buttons);
        dd.setHelpCtx(new HelpCtx("GUID-1C710C46-136B-4A98-A3E8-D239FEE44F63"));
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.setResizable(false);
        dialog.toFront();

        // what was the user's choice?
        if(dd.getValue().equals(okBn))
        {
            // reacquire the error handler that we can talk to in the event of problems
            setErrorHandler(uiController.getStateController().getErrorHandler());
            
            // declare a new thread operation to perform the conversion operation
            Runnable myOperation = () ->
            {   
                // get the package that contains the needed preferences, files, and messages
                InstrumentPackage instrPkg = panel.getInstrumentPackage();
                // The panel is read inside the worker, after the modal dialog has closed.
                File[] dataFiles = panel.getDataFiles();
                File outputFolder = panel.getOutputFolder();
                
                // finally, convert the selected file
                convertRawDataFiles(instrPkg, dataFiles, outputFolder);
            };
            
            // create a thread and run the raw data converter
            new Thread(myOperation).start();
        }
    }

    /**
     * @return the menu name for this action
     */
    @Override
    public String getName() 
    {
        return NbBundle.getMessage(ShowConvertAPFFilesDialogAction.class, "CTL_ConvertAPFFilesAction");            
    }

    @Override
    public HelpCtx getHelpCtx() 
    {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    public boolean asynchronous() 
    {
        return false;
    }
    
    /**
     * Converts the raw format data file to a readable and self descriptive ASCII file format
     * @param instrumentPkg required object with a File object and instrument specific configuration details
     * @param dataFiles the full paths to the data file to be converted to a text-like version
     * @param outputFolder the output folder that will hold the NEW output files
     */
    protected void convertRawDataFiles(InstrumentPackage instrumentPkg, File[] dataFiles, File outputFolder)
    {
        // get access to the acquisition controller
        AcquisitionController controller = uiController.getAcquisitionController();

        // get a new data converter based on the user's choice of instrument and firmware version
        APFDataConverter dataConverter;
        // If the converter cannot be built, nothing has changed yet, so returning needs no glass
        // pane or progress cleanup.
        try
        { 
            // go ahead and try to create the converter that we just asked for
            dataConverter = new APFDataConverter(instrumentPkg, outputFolder); 
        }
        catch(DacnetException dacEx)
        {
            // The handler was set in performAction before this thread started.
            handler.handleError(dacEx);
            
            // this is an irreparable error, so return immediately
            return;
        }
        
        // busy lock the main window for input
        mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));        
        // The visible glass pane with a wait cursor blocks input to the main window until every
        // file has been processed.
        mainWin.getGlassPane().setVisible(true);
        
        // reset the console screen
        InputOutput consoleIO = SharedInputOutputTabs.getInstance().getInstrumentOutputTab();
        // A failed console reset is ignored and conversion goes ahead.
        try{ consoleIO.getOut().reset(); }catch(IOException ioEx){}
        OutputStream dataOutputStream = controller.getInstrumentConsole(false);

        // convert all of the files that the user has chosen
        for(File rawFile : dataFiles)
        {
            // start or output progress bar
            startFileProgress(rawFile);
            
            // Each file gets its own try, so one failing file does not stop the rest.
            try
            {
                // always use the file name as the file tab
                String baseFileName = SharedUtils.getFileBasename(rawFile.getName());

                // convert the file, reporting progress back to this listener
                dataConverter.processFile(dataOutputStream, rawFile, baseFileName, this);

                // check if we converted to an actual file so that we can open it up for the user
                File outputFile = dataConverter.getOutputFile();
                // Only output that actually exists on disk is opened for the user.
                if(outputFile.exists())
                {
                    Util.loadFile(outputFile);
                }
            }
            catch(Exception genEx)
            {
                // A failed file is logged at debug level only, and the loop moves on to the next
                // file.
                EventLog.instance().debug("Failed to Convert Raw Data File", "DataConvert", genEx);
            }

            // This is logged for every file, including one whose conversion threw.
            EventLog.instance().info(LogMessage.M1104, "DataConvert", rawFile.getAbsolutePath());

            // stop the progress bar from spinning
            progHandle.finish();
            
        }

        // clear the glass pane
        mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
        // The glass pane is cleared only after the loop, and only when the converter was created.
        mainWin.getGlassPane().setVisible(false);
    }

    /**
     * Sets our progress handle to the file total length and resets our progress counters
     * @param rawFile the file that we are ready to process
     */
    protected void startFileProgress(File rawFile)
    {
        // set the display to progress text
        progHandle = ProgressHandleFactory.createHandle("Converting Raw File...");
        
        // notify the progress bar of the file size on disk
        progTotal = (int)rawFile.length();
        // This is a determinate bar whose work units are the file size in bytes.
        progHandle.start(progTotal);
        
        // reset our progress counters
        totalCount = 0;
        // A new handle and zeroed counters make each file's bar start from 0.
        totalLost = 0;
    }
    
    /**
     * Notifies the progress bar to update by the number of bytes
     * @param numBytes the number of bytes parsed
     */
    private void incFileProgress(long numBytes)
    {
        // Counter and bar updates run on the Swing event thread, in the order the converter
        // reported them.
        SwingUtilities.invokeLater(() ->
        {
            // this updates our own record keeping
            totalCount += numBytes;

            // only report progress within the file length; rejected values are ignored
            if(totalCount <= progTotal)
            {
                // A rejected progress value is dropped without affecting the conversion.
                try
                {                
                    // also update the GUI progress bar
                    progHandle.progress(totalCount);
                }
                catch(IllegalArgumentException e){}
            }
        });
    }

    /**
     * A Listener update called back by the converter.
     * Updates the progress bar for this converter operation by the frame length in bytes
     * @param sourceID the ID provided by the converter
     * @param frameCount the number of frames just received
     * @param frameLength the number of bytes in the last frame
     */    
    @Override
    public void sourceFrameCount(String sourceID, long frameCount, int frameLength)
    {
        // This is logged once per frame, so a large file produces many debug entries.
        EventLog.instance().debug("Frame Count: " + frameCount + " Frame Length: " + frameLength, "DataConvert");

        // Notify the progress bar of the length of frames received
        incFileProgress(frameLength);
    }

    /**
     * A Listener update called back by the converter.
     * Updates the progress bar for this converter operation by the number of newly lost bytes
     * @param sourceID the ID provided by the converter
     * @param totalBytes the total number of bytes lost since the controller began
     */	
    @Override
    public void sourceLostByteCount(String sourceID, long totalBytes)
    {
        // The converter reports a running total, so the increment is the difference; for example,
        // reports of 10 then 25 add 10 then 15. Reset per file by startFileProgress.
        EventLog.instance().debug("Lost Byte Count: " + totalBytes, "DataConvert");

        // we can determine how many bytes were lost since the last report by taking the difference
        incFileProgress(totalBytes - totalLost);

        // keep a record of how many bytes we reported as lost
        totalLost = totalBytes;
    }

    @Override
    public void acquisitionStopped()
    {
    }
}
