package com.lorremex.isus.sunacom.ui;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.ServicesBuild;
import com.lorremex.isus.sunacom.SUNACoreApplicationContext;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.actions.system.StartSunaAcquisitionAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.OutputConsoleController;
import com.lorremex.shared.util.SharedInputOutputTabs;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUiUtil;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

import org.openide.modules.ModuleInstall;
import org.openide.modules.Places;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

/**
 * Manages a module's lifecycle. Remember that an installer is optional and
 * often not needed at all.
 */
public class SUNAComInstaller extends ModuleInstall {

    /**
     * File name only; getDefaultFirmwareFile decides which directory it is resolved against.
     */
    private static final String SFW_DEFAULT_FNAME = "SUNA_V2_2_3_0.SFW";
    /**
     * The context set at start: the company name, in titles and in file names, and its logo.
     */
    private static final String COMPANY_NAME = "Lorremex";
    private static final String COMPANY_LOGO_FN = "com/lorremex/shared/resources/lorremex.gif";
    /**
     * The event log file is eventlogs/SUNACom.log under the user directory.
     */
    private static final String EVENT_LOGGER_NAME = "SUNACom";
    /**
     * Data and archive folders, under the user directory.
     */
    private static final String DATA_DIR = "data";
    private static final String ARCHIVE_DIR = "archive";
    /**
     * Longest time closing waits for acquisition mode after starting acquisition on exit.
     */
    private static final long ACQ_START_TIMEOUT_MS = 10000;
    /**
     * These three messages are read once, when the class loads, so the keys must be present in the
     * bundle before any use of this class.
     */
    private static final String CLOSING_TITLE =
        NbBundle.getMessage(SUNAComInstaller.class, "SUNAComInstaller.0"); 
    private static final String CLOSE_ACQ_MSG = 
        NbBundle.getMessage(SUNAComInstaller.class, "SUNAComInstaller.1"); 
    private static final String EXIT_SETUP_MSG = 
        NbBundle.getMessage(SUNAComInstaller.class, "SUNAComInstaller.2");
    /**
     * All context fields stay null until setApplicationContext runs, so each getter returns null
     * before that.
     */
    private static String appCompanyNameForFn = null;
    private static String appCompanyName = null;
    private static String appCompanyLogoFn = null;
    private static ServicesBuild appBuild = null;
    private static File appArchiveDir = null;
    private static File appDataDir = null;
    /**
     * Set the application's generic context that must be set up before
     * any components are launched during startup.
     *
     * @param build        Services build version
     * @param dataDir      Application data directory
     * @param archiveDir   Application archive directory
     * @param companyNameForFn Sanitized company name used for file names
     * @param companyName  Company name displayed in titles
     * @param companyLogoFn Company logo file name
     */
    public static void setApplicationContext (ServicesBuild build,
        File dataDir, File archiveDir, String companyNameForFn, String companyName,
        String companyLogoFn) {
    	// Every call overwrites all six values with no checks, so null arguments are stored as
    	// given.
    	appBuild=build;
        appDataDir=dataDir;
        appArchiveDir=archiveDir;
        appCompanyNameForFn=companyNameForFn;
        appCompanyName=companyName;
        appCompanyLogoFn=companyLogoFn;
    }

    /**
     * Get the services build version.
     *
     * @return the services build
     */
    public static ServicesBuild getAppBuild() {
        return appBuild;
    }

    /**
     * Get the application's data directory.
     *
     * @return Data directory used by application
     */
    public static File getAppDataDir() {
        return appDataDir;
    }

    /**
     * Get the application's archive directory.
     *
     * @return Archive directory used by application
     */
    public static File getAppArchiveDir() {
        return appArchiveDir;
    }

    /**
     * Get the application's company name used in file names.
     *
     * @return Company name for filenames
     */
    public static String getAppComanyNameForFn() {
        return appCompanyNameForFn;
    }

    /**
     * Get the application's company name.
     *
     * @return Company name
     */
    public static String getAppCompanyName() {
        return appCompanyName;
    }

    /**
     * Get the name of the file containing the application's company logo.
     *
     * @return Company logo file name
     */
    public static String getAppCompanyLogoFn() {
        return appCompanyLogoFn;
    }

    /**
     * Get the application's user directory.
     * 
     * @return the user's directory
     */
    public static File getUserDir() {
        return Places.getUserDirectory();
    }
    
    /**
     * Get the user application folder, creates one if the folder is 
     * not found.
     * 
     * @return File representation of the user App data directory
     */
    public static File getUserDocsDir() {
        // The name is joined by string concatenation, so a null appCompanyNameForFn becomes a
        // folder literally named "null". For example, "/home/u/Documents" with name "X" gives
        // "/home/u/Documents/X/SUNA".
        File defaultDir = FileSystemView.getFileSystemView().getDefaultDirectory();
        File userDocsDir = new File(defaultDir.getAbsolutePath() + File.separator + 
                    appCompanyNameForFn + File.separator + "SUNA");
        if (!userDocsDir.exists()) {
            // The mkdirs result is ignored, so the returned directory may still not exist when
            // creation fails.
            userDocsDir.mkdirs();
        }
        return userDocsDir;  
    }
	
    /**
     * Sets up the application at start, in the order the other classes need it: the context
     * before the UI controller is first used, the event log, the preferences and the
     * diagnostics folder; then opens the dashboard once the window system is ready.
     */
    @Override
    public void restored() {
        File userDir = getUserDir();
        File dataDir = new File(userDir, DATA_DIR);
        File archiveDir = new File(userDir, ARCHIVE_DIR);
        dataDir.mkdirs();
        archiveDir.mkdirs();
        setApplicationContext(new SUNAComBuild(), dataDir, archiveDir,
                COMPANY_NAME, COMPANY_NAME, COMPANY_LOGO_FN);
        SUNACoreApplicationContext.setContext(COMPANY_LOGO_FN);

        // The event log goes to the user directory, set up by the etc/log4j.properties of the
        // application folder, the parent of the platform cluster (netbeans.home).
        EventLog.instance().initalize(userDir, EVENT_LOGGER_NAME,
                new File(System.getProperty("netbeans.home")).getParent());
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        SharedUiUtil.updateLoggingParamsFromPreferences();
        DiagnosticDataRepository.instance().initialize(userDir);
        // The instrument's setup and acquisition output go to the instrument console, the tab
        // that the program shows (the self test selects it).
        OutputConsoleController.getInstance().setUseInstrumentConsole(true);

        WindowManager.getDefault().invokeWhenUIReady(() -> {
            // The output tabs are made on the event thread, where each new tab is closed at once;
            // made on another thread, a late close would dispose the console writers handed out.
            SharedInputOutputTabs.getInstance();
            SUNAComDashboardTopComponent dashboard = SUNAComDashboardTopComponent.findInstance();
            dashboard.open();
            dashboard.requestActive();
        });
    }

    /**
     * Notify the installer that the application UI is closing.
     *
     * @return True to continue closing the window or App; false if closing
     * is canceled
     */
    @Override
    public boolean closing() {
    	
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        StateController controller = uiController.getStateController();
        
        // With no instrument connected there is nothing to stop, so closing goes ahead without a
        // prompt.
        if (controller.isDisconnectedMode()) return true;    	

        if (controller.isAcquisitionMode()) {
            int retValue =
            JOptionPane.showConfirmDialog(WindowManager.getDefault().
                                    getMainWindow(),
                CLOSE_ACQ_MSG, CLOSING_TITLE, JOptionPane.OK_CANCEL_OPTION);
            // Only Cancel vetoes the close. Closing the dialog without choosing returns
            // CLOSED_OPTION, and the application still closes.
            if (retValue== JOptionPane.CANCEL_OPTION)
                return false;
        } else if (controller.isSetupMode()) {
                try {
                    // In setup mode the user is only asked when external power is on. Either
                    // answer lets closing continue.
                    if (uiController.getExternalPowerOn()) {
                        int retValue =
                            JOptionPane.showConfirmDialog(WindowManager.getDefault().getMainWindow(),
                                    EXIT_SETUP_MSG, CLOSING_TITLE,
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);
                        if (retValue == JOptionPane.YES_OPTION) {
                            StartSunaAcquisitionAction action =
                                (StartSunaAcquisitionAction)SystemAction.get(StartSunaAcquisitionAction.class);
                            action.fireAcquisitionStartEvent(OperationalMode.CONTINUOUS);
                            // Blocks the closing thread, polling every 100 ms, until the
                            // controller reports acquisition mode, the wait times out, or the
                            // thread is interrupted.
                            long deadline = System.currentTimeMillis() + ACQ_START_TIMEOUT_MS;
                            while (!controller.isAcquisitionMode()
                                    && System.currentTimeMillis() < deadline) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                    break;
                                }
                            }

                        }
                    }
                } catch (DacnetException dacEx) {
                    // If the power state cannot be read, the failure is logged at debug level and
                    // closing continues without a prompt.
                    EventLog.instance().debug("Get External Power On failed.", "SUNA-UI", dacEx);
                }
            }
        return true;
    }

    /**
     * Returns a path without checking that the file exists. On Mac the file is resolved against
     * appDataDir, which is null before setApplicationContext; with a null parent, File falls back
     * to the bare name. Elsewhere it is resolved against the working directory ("user.dir"), not
     * the home directory.
     */
    public static File getDefaultFirmwareFile() {
        File sfw = null;
        if (Utilities.isMac()) {
            sfw=new File(appDataDir,SFW_DEFAULT_FNAME);
        }
        else{
              String homeDir = System.getProperty("user.dir");
              sfw=new File(homeDir + File.separator+SFW_DEFAULT_FNAME);   
        }
        return sfw;
    }

}
