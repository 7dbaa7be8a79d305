/*
 * Provides the window where a user reprocesses raw instrument data files. The user picks an
 * instrument package, a calibration file validated against that package's instrument, raw data
 * files, optional temperature and salinity data and an output directory. Every chooser handler
 * stores its choice in fields and then calls validateInputs, which enables the reprocess toggle
 * only when a package, a calibration file, data files and three parseable numbers are present.
 * startReprocessing builds the parameters, narrows the fitting range for reduced binary data and
 * hands off to processDataFiles, and processFiles then walks the selected files on a new thread.
 * The synchronized stopProcessing flag is shared between that worker and the event thread, and the
 * chosen directories and parameters are kept in java.util.prefs under this package's user node.
 */
package com.lorremex.isus.common.ui.processing;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.common.ui.actions.system.ReprocessToggleAction;
import com.lorremex.isus.common.ui.controller.NitrateUIController;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.processing.AbsorbanceCalcMethod;
import com.lorremex.isus.processing.NitrateProcessingAction;
import com.lorremex.isus.processing.NitrateProcessingParams;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.data.FileDataPeeker;
import com.lorremex.shared.data.SimpleMeasurementService;
import com.lorremex.shared.ingest.TempSalinityIngester;
import com.lorremex.shared.settings.BaseLineOrder;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.ui.filefilter.RegularExpressionFileFilter;
import com.lorremex.shared.ui.panels.CollapsiblePanel;
import com.lorremex.shared.util.DiagnosticDataRepository;
import com.lorremex.shared.util.DiagnosticFileType;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.InstrumentType;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.NbBundle;
import org.openide.util.actions.BooleanStateAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * A single window shared through getDefault and findInstance. Most of its state lives in fields
 * that the chooser handlers fill and that startReprocessing, processDataFiles and processFiles
 * read later, so the order in which the user picks things matters: the calibration button only
 * works once a package has been read.
 */
public final class NitrateProcessingTopComponent extends TopComponent {
    private static final long serialVersionUID = -2035066944317160968L;
    
    /**
     * The same string is returned from preferredID and looked up in findInstance, so both must
     * stay equal for the window system to locate this component.
     */
    private static final String PREFERRED_ID = "NitrateProcessingTopComponent";
    
    /**
     * Created lazily by the synchronized getDefault. findInstance falls back to this when the
     * window system cannot supply the component.
     */
    private static NitrateProcessingTopComponent instance;
    
    /**
     * Used for the timestamp parser handed to the temperature and salinity ingester, so times in
     * those files are read as UTC whatever the local zone is.
     */
    private static final TimeZone UTC_TZONE = TimeZone.getTimeZone("UTC");
    
    /**
     * Either this title or SEA_WATER_TITLE is written onto calibrationTypeJPanel's titled border
     * in calFileButtonActionPerformed, depending on the calibration's fresh-water flag.
     */
    private static final String FRESH_WATER_TITLE = NbBundle.getMessage(NitrateProcessingTopComponent.class,
        "NitrateProcessingTopComponent.calibrationTypeJPanel-FW.border.title");
    
    private static final String SEA_WATER_TITLE = NbBundle.getMessage(NitrateProcessingTopComponent.class,
        "NitrateProcessingTopComponent.calibrationTypeJPanel-SW.border.title");
    
    /**
     * Passed as the directory-kind label to FileUtils.checkDirectoryValidity in
     * checkOutputDirectory.
     */
    private static final String CHECK_DIR_TYPE = NbBundle.getMessage(NitrateProcessingTopComponent.class,
            "NitrateProcessingTopComponent.dirType");
    
    private static final String RES_CANCEL_BUTTON = "/com/lorremex/shared/ui/icons/small/apps/button_cancel.png";
    private static final String RES_OK_BUTTON = "/com/lorremex/shared/ui/icons/small/apps/button_ok.png";
    /**
     * Compared against the upper-cased file name in ingestTempSalinityData, so both ".cnv" and
     * ".CNV" select the CNV reader. Any other suffix goes to the CSV reader.
     */
    private static final String CNV_FNAME_EXT = ".CNV";
    
    /**
     * Preference keys for the last directory used by each chooser. The constructor reads them with
     * the default data directory as fallback, and saveLocalPrefs writes all five back on every
     * save.
     */
    private static final String INSTRCAL_DIR = "PRO_INSTRCAL_DIR";
    private static final String INSTRPKG_DIR = "PRO_INSTRPKG_DIR";
    private static final String RAWDATA_DIR = "PRO_RAWDATA_DIR";
    private static final String PRODATA_DIR = "PRO_PRODATA_DIR";
    private static final String TEMPSAL_DIR = "PRO_TEMPSAL_DIR";
    
    /**
     * Preference keys for the processing numbers. saveLocalPrefs writes them only when
     * getUpdatedParams can parse all three text fields.
     */
    private static final String ABS_THRESHOLD = "ABS_THRESHOLD";
    private static final String WL_MIN = "WL_MIN";
    private static final String WL_MAX = "WL_MAX";
    
    /**
     * Status texts shown on dataLoadedJLabel next to the matching icons, switched by
     * ingestTempSalinityData and by the browse handler's failure path.
     */
    private static final String DATA_LOADED = "Data Loaded";
    private static final String NO_DATA = "No Data";
    
    /**
     * Looked up through invokeLater at the end of the constructor, so it stays null until the
     * event queue runs that task. startReprocessing and restoreIdleState call
     * enableConfigureButton on it.
     */
    private ProcessedNitrateDataViewerTopComponent dataViewer;
    
    /**
     * Filled by tempSalinityIngester from an external file and shifted by textOffsetFocusLost.
     * They are passed to the processing action only when the external-file source is chosen, and
     * their emptiness decides getTempSalintyStatus.
     */
    private final SimpleMeasurementService tempService;
    private final SimpleMeasurementService salService;
    
    /**
     * Replaced on every run in processDataFiles after the previous action's absorbance graph is
     * closed. stopReprocessing calls ingestFileAbort on whichever action is current.
     */
    private GUINitrateProcessingAction processingAction;
    
    /**
     * Each processed data file, plus the package and calibration files of a run, is registered
     * here as a processing diagnostic file.
     */
    private final DiagnosticDataRepository diagRepo;
    
    private final NitrateUIController uiController = NitrateUIController.getInstance();
    
    private final TempSalinityIngester tempSalinityIngester;
    
    /**
     * The same ReprocessToggleAction instance that initComponents binds to toggleReprocess.
     * restoreIdleState clears its boolean state and copies its name back onto the button.
     */
    private final BooleanStateAction toggleAction;
    
    /**
     * instrumentPackage and instrument are set together when a package file is read. instrument
     * decides which validation calFileButtonActionPerformed applies, and calBean is the parsed
     * calibration that drives the fresh-water, temperature and salinity options.
     */
    private InstrumentPackage instrumentPackage;
    private Instrument instrument;
    private CalibrateBean calBean;
    
    private final ImageIcon dataLoaded;
    private final  ImageIcon noDataLoaded;
    
    /**
     * Last-used directories for each chooser. They are seeded from preferences, updated after a
     * successful selection and persisted by saveLocalPrefs.
     */
    private String calFileDir;
    private String instrPkgDir;
    private String tempSalDir;
    private String rawDataDir;
    private String proDataDir;
   
    /**
     * Holds every file from the last raw-data selection. Which files are actually processed is
     * decided by the list's current selection, while validateInputs only checks that this array is
     * non-empty.
     */
    private File[] dataFiles;
    private File calFile;
    private File instrPkgFile;
    private File tempSalFile;
    /**
     * Starts from the saved processed-data directory but falls back to the default data directory
     * when that path does not exist or is not writable.
     */
    private File outputDir;
    
    /**
     * True means idle or stop requested. It is read and written only through the synchronized
     * accessors because the worker thread polls it while the event thread sets it.
     */
    private boolean stopProcessing;
    
    private JCheckBox activateTempSalinityJCheckBox;
    private JButton buttonBrowseTempSal;
    private JButton buttonOutputDir;
    private JButton calFileButton;
    private JPanel calibrationTypeJPanel;
    private JCheckBox checkEnableChecksum;
    private JCheckBox checkFreshWater;
    private JCheckBox checkGraphResults;
    private JCheckBox checkSingleFile;
    private JFileChooser chooserCalFile;
    private JFileChooser chooserInstrPkg;
    private JFileChooser chooserOutputDir;
    private JFileChooser chooserRawFiles;
    private JFileChooser chooserTempSalFile;
    private CollapsiblePanel collapsiblePanel1;
    private CollapsiblePanel collapsiblePanel2;
    private JButton dataFileButton;
    private JLabel dataLoadedJLabel;
    private JPanel externalFileJPanel;
    private JLabel indentationJLabel;
    private JPanel inputPanel;
    private JLabel jLabel1;
    private JLabel jLabel13;
    private JLabel jLabel16;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel34;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JList<File> listRawDataFiles;
    private JPanel outputPanel;
    private JTextField packageTextField;
    private JButton pkgFileButton;
    private JPanel processingSettingsPanel;
    private JRadioButton radioExternalFile;
    private JRadioButton radioFrameData;
    private JPanel tempSalPanel;
    private JTextField textAbsThreshold;
    private JTextField textCalFile;
    private JTextField textFittingRangeMax;
    private JTextField textFittingRangeMin;
    private JFormattedTextField textOffset;
    private JTextField textOutputDir;
    private JTextField textTempSalFile;
    private JLabel timeOffsetJLabel;
    private JToggleButton toggleReprocess;
    private ButtonGroup tsButtonGroup;
    
    /**
     * Builds the widgets first, because every later step configures components that initComponents
     * creates, then loads icons, filters, saved directories and saved parameters.
     */
    public NitrateProcessingTopComponent() {
        setName(NbBundle.getMessage(NitrateProcessingTopComponent.class, "CTL_NitrateProcessingTopComponent"));
        setToolTipText(NbBundle.getMessage(NitrateProcessingTopComponent.class, "HINT_NitrateProcessingTopComponent"));
       
        // Keeps this window from being maximized or turned into a sliding window.
        putClientProperty(TopComponent.PROP_MAXIMIZATION_DISABLED, Boolean.TRUE);
        putClientProperty(TopComponent.PROP_SLIDING_DISABLED, Boolean.TRUE);
        
        initComponents(); 
        
        diagRepo = DiagnosticDataRepository.instance();
        // The cast relies on ReprocessToggleAction being a BooleanStateAction, so its on/off state
        // can be reset in restoreIdleState.
        toggleAction = (BooleanStateAction) SystemAction.get(ReprocessToggleAction.class);
        
        // set the initial icon status to ready
        dataLoaded = new ImageIcon(getClass().getResource(RES_OK_BUTTON));
        noDataLoaded = new ImageIcon(getClass().getResource(RES_CANCEL_BUTTON));
        
        // Starts in the no-data state. ingestTempSalinityData switches to the loaded icon only
        // after a successful read.
        dataLoadedJLabel.setIcon(noDataLoaded);
        dataLoadedJLabel.setText(NO_DATA);
        
        // hide the 2nd collapsible panel, but maybe enable it later
        collapsiblePanel2.setVisible(false);
        
        // Timestamp pattern with seconds, parsed in UTC. For example, "2000-01-01 12:00:00" is
        // read as noon UTC.
        SimpleDateFormat tsDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        tsDateFormat.setTimeZone(UTC_TZONE);
        
        tempSalinityIngester = new TempSalinityIngester(tsDateFormat);
        
        tempService = new SimpleMeasurementService("Temperature");
        salService = new SimpleMeasurementService("Salinity");
        
        // The activation box is unselected at this point, so every dependent control starts
        // disabled. The method also enables the box itself, but the whole temperature and salinity
        // panel stays hidden until a calibration that supports the correction is loaded.
        enableTempSalinityPanel();
        
        // Modify the chooser to only display data files
        Collection<String> rawExtensions = new ArrayList<>();
        // Anchored patterns written in upper case for the raw data suffixes. Whether lower-case
        // names match depends on RegularExpressionFileFilter.
        rawExtensions.add(".*\\.DAT$");
        rawExtensions.add(".*\\.RAW$");
        rawExtensions.add(".*\\.CSV$");
        rawExtensions.add(".*\\.BIN$");
        RegularExpressionFileFilter regFilter = new RegularExpressionFileFilter("Raw Data File", rawExtensions);

        // Making the filter current as well as choosable means the dialog opens showing only raw
        // data files.
        chooserRawFiles.addChoosableFileFilter(regFilter);
        chooserRawFiles.setFileFilter(regFilter);
        
        Collection<String> cnvExtensions = new ArrayList<>();
        cnvExtensions.add(".*\\.CNV$");
        
        Collection<String> csvExtensions = new ArrayList<>();
        csvExtensions.add(".*\\.CSV$");

        // Both the CNV and CSV filters are offered for temperature and salinity data. CSV is set
        // current last, so it is what the dialog shows first.
        regFilter = new RegularExpressionFileFilter("Sea-Bird CNV Data File", cnvExtensions);
        
        chooserTempSalFile.addChoosableFileFilter(regFilter);
        
        regFilter = new RegularExpressionFileFilter("CSV Data File", csvExtensions);
        
        chooserTempSalFile.addChoosableFileFilter(regFilter);
        chooserTempSalFile.setFileFilter(regFilter);
    
        // Fallback for every directory key below, so a first run opens all choosers in the default
        // data directory.
        String defaultDataDirPath = NitratePreferences.getDefaultDataDirPref();
        
        // Initialize the last opened paths for different file choosers
        // from preferences
        calFileDir = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .get(INSTRCAL_DIR,defaultDataDirPath);
        
        tempSalDir = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .get(TEMPSAL_DIR,defaultDataDirPath);
        
        instrPkgDir = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .get(INSTRPKG_DIR,defaultDataDirPath);
        
        rawDataDir = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .get(RAWDATA_DIR,defaultDataDirPath);
        
        proDataDir = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .get(PRODATA_DIR,defaultDataDirPath);
        
        // The output directory is validated here at startup, unlike the other directories, because
        // processing writes into it.
        outputDir = new File(proDataDir);
        
        if (!outputDir.exists() || !outputDir.canWrite()) {
            outputDir = new File(defaultDataDirPath);
        }
        
        textOutputDir.setText(outputDir.getAbsolutePath());
        
        // Initialize processing parameters
        Double minWL = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .getDouble(WL_MIN,NitrateProcessingParams.MIN_WL);
        
        Double maxWL = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .getDouble(WL_MAX,NitrateProcessingParams.SW_MAX_WL);
        
        Double maxAbs = Preferences.userNodeForPackage(NitrateProcessingTopComponent.class)
                .getDouble(ABS_THRESHOLD,NitrateProcessingParams.MAX_ABS_THRESHOLD);
        
        textFittingRangeMax.setText(maxWL.toString());
        textFittingRangeMin.setText(minWL.toString());
        textAbsThreshold.setText(maxAbs.toString());
        
        // Hide fresh water calibration panel
        calibrationTypeJPanel.setVisible(false);

        // The output options and the toggle start disabled. validateInputs enables them once the
        // inputs are complete and data files are selected.
        checkSingleFile.setEnabled(false);
        checkGraphResults.setEnabled(false);
        toggleReprocess.setEnabled(false);
        
        // The viewer is looked up after the current event finishes, so this window's construction
        // does not depend on the viewer already existing.
        SwingUtilities.invokeLater(() -> {
            dataViewer = ProcessedNitrateDataViewerTopComponent.findInstance();
        });
    }
    
    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized NitrateProcessingTopComponent getDefault() {
        // Lazy creation under the class lock, so concurrent callers get one instance.
        if (instance == null) {
            instance = new NitrateProcessingTopComponent();
        }
        
        return instance;
    }

    /**
     * Obtain the NitrateProcessingTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized NitrateProcessingTopComponent findInstance() {
        // Prefers the component registered with the window system. If it is missing, or the ID
        // maps to a component of another type, a warning is logged and the lazily created
        // singleton is returned instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        
        if (win == null) {
            Logger.getLogger(NitrateProcessingTopComponent.class.getName()).warning(
                    "Cannot find " + PREFERRED_ID + " component. It will not be located properly in the window system.");
            return getDefault();
        }
        
        if (win instanceof NitrateProcessingTopComponent) {
            return (NitrateProcessingTopComponent) win;
        }
        
        Logger.getLogger(NitrateProcessingTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window system always persists this component. writeReplace makes the restored object
        // resolve back to the singleton.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    /**
     * Nothing is done on open or close, so choices and loaded data stay in the singleton's fields
     * when the window is reopened.
     */
    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }
    
    /**
     * Decides whether the temperature and salinity requirement is met for enabling the toggle. It
     * is true when the correction is unavailable or switched off, or when the frame-data source is
     * chosen; otherwise both services must hold data. For example, with the box on, the external
     * source chosen, temperature loaded and salinity empty, it returns false.
     */
    private boolean getTempSalintyStatus() {
        if (!activateTempSalinityJCheckBox.isEnabled() || !activateTempSalinityJCheckBox.isSelected()) return true;
        
        return ((!tempService.isEmpty() && !salService.isEmpty()) || (!radioExternalFile.isSelected()));
    }

    /**
     * Replaces this in object stream.
     */
    @Override
    public Object writeReplace() {
        // Serializes a ResolvableHelper in place of the window's Swing state.
        return new ResolvableHelper();
    }
    
    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
    
    /**
     * Written to the stream in place of the window. On reading, readResolve returns getDefault's
     * instance, so deserialization never creates a second window.
     */
    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        
        public Object readResolve() {
            return NitrateProcessingTopComponent.getDefault();
        }
    }
    
    /** This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Each chooser is created once and reused, so a dialog keeps its filters between openings,
        // while the handlers reset its title and starting directory each time.
        chooserInstrPkg = new JFileChooser();
        chooserRawFiles = new JFileChooser();
        chooserCalFile = new JFileChooser();
        chooserOutputDir = new JFileChooser();
        chooserTempSalFile = new JFileChooser();
        processingSettingsPanel = new JPanel();
        checkEnableChecksum = new JCheckBox();
        textFittingRangeMax = new JTextField();
        jLabel34 = new JLabel();
        jLabel3 = new JLabel();
        textFittingRangeMin = new JTextField();
        jLabel13 = new JLabel();
        jLabel16 = new JLabel();
        textAbsThreshold = new JTextField();
        calibrationTypeJPanel = new JPanel();
        checkFreshWater = new JCheckBox();
        indentationJLabel = new JLabel();
        tempSalPanel = new JPanel();
        activateTempSalinityJCheckBox = new JCheckBox();
        externalFileJPanel = new JPanel();
        textTempSalFile = new JTextField();
        buttonBrowseTempSal = new JButton();
        dataLoadedJLabel = new JLabel();
        timeOffsetJLabel = new JLabel();
        textOffset = new JFormattedTextField();
        radioFrameData = new JRadioButton();
        radioExternalFile = new JRadioButton();
        tsButtonGroup = new ButtonGroup();
        jScrollPane2 = new JScrollPane();
        jPanel2 = new JPanel();
        outputPanel = new JPanel();
        jLabel6 = new JLabel();
        buttonOutputDir = new JButton();
        textOutputDir = new JTextField();
        checkSingleFile = new JCheckBox();
        checkGraphResults = new JCheckBox();
        inputPanel = new JPanel();
        dataFileButton = new JButton();
        jScrollPane1 = new JScrollPane();
        listRawDataFiles = new JList<>();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        textCalFile = new JTextField();
        calFileButton = new JButton();
        jLabel2 = new JLabel();
        pkgFileButton = new JButton();
        collapsiblePanel1 = new CollapsiblePanel();
        packageTextField = new JTextField();
        collapsiblePanel2 = new CollapsiblePanel();
        toggleReprocess = new JToggleButton();

        // Package files are limited to XML and calibration files to "CAL". The output chooser
        // accepts directories only, which buttonOutputDirActionPerformed relies on when storing
        // the selection as outputDir.
        chooserInstrPkg.setFileFilter(new ExtensionFileFormat("XML", "XML File"));

        // Multi-selection is needed because dataFileButtonActionPerformed reads getSelectedFiles.
        chooserRawFiles.setMultiSelectionEnabled(true);

        chooserCalFile.setFileFilter(new ExtensionFileFormat("CAL", "Calibration File"));

        chooserOutputDir.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        processingSettingsPanel.setBorder(BorderFactory.createEtchedBorder());
        processingSettingsPanel.setOpaque(false);

        // Checksum validation starts switched on. processDataFiles reads this box when it builds
        // each action.
        checkEnableChecksum.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(checkEnableChecksum, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.checkEnableChecksum.text")); // NOI18N

        textFittingRangeMax.setOpaque(false);
        // The fitting-range fields revalidate on every key release, so unparseable text disables
        // the toggle at once. The threshold field revalidates only when Enter fires its action.
        textFittingRangeMax.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textFittingRangeMaxKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel34, "nm");

        org.openide.awt.Mnemonics.setLocalizedText(jLabel3, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.jLabel3.text")); // NOI18N

        textFittingRangeMin.setOpaque(false);
        textFittingRangeMin.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                textFittingRangeMinKeyReleased(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel13, "Fitting Range: ");

        org.openide.awt.Mnemonics.setLocalizedText(jLabel16, "->");

        textAbsThreshold.setText(NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.textAbsThreshold.text")); // NOI18N
        textAbsThreshold.setOpaque(false);
        textAbsThreshold.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textAbsThresholdActionPerformed(evt);
            }
        });

        calibrationTypeJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.calibrationTypeJPanel.border.title"))); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(checkFreshWater, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.checkFreshWater.text")); // NOI18N
        checkFreshWater.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkFreshWaterActionPerformed(evt);
            }
        });

        GroupLayout calibrationTypeJPanelLayout = new GroupLayout(calibrationTypeJPanel);
        calibrationTypeJPanel.setLayout(calibrationTypeJPanelLayout);
        calibrationTypeJPanelLayout.setHorizontalGroup(calibrationTypeJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(calibrationTypeJPanelLayout.createSequentialGroup()
                .addGroup(calibrationTypeJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(indentationJLabel, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(checkFreshWater, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        calibrationTypeJPanelLayout.setVerticalGroup(calibrationTypeJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(calibrationTypeJPanelLayout.createSequentialGroup()
                .addComponent(checkFreshWater)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(indentationJLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout processingSettingsPanelLayout = new GroupLayout(processingSettingsPanel);
        processingSettingsPanel.setLayout(processingSettingsPanelLayout);
        processingSettingsPanelLayout.setHorizontalGroup(processingSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(processingSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(processingSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(calibrationTypeJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.LEADING, processingSettingsPanelLayout.createSequentialGroup()
                        .addGroup(processingSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(GroupLayout.Alignment.LEADING, processingSettingsPanelLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(textAbsThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.LEADING, processingSettingsPanelLayout.createSequentialGroup()
                                .addComponent(jLabel13)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFittingRangeMin, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel16)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(textFittingRangeMax, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel34))
                    .addComponent(checkEnableChecksum, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Gives the three numeric fields the same width.
        processingSettingsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {textAbsThreshold, textFittingRangeMax, textFittingRangeMin});

        processingSettingsPanelLayout.setVerticalGroup(processingSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(processingSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(checkEnableChecksum)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(processingSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13)
                    .addComponent(textFittingRangeMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(textFittingRangeMin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel16)
                    .addComponent(jLabel34))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(processingSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(textAbsThreshold, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(calibrationTypeJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
        );

        tempSalPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.tempSalPanel.border.title"))); // NOI18N
        tempSalPanel.setAutoscrolls(true);
        tempSalPanel.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(activateTempSalinityJCheckBox, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.activateTempSalinityJCheckBox.text")); // NOI18N
        activateTempSalinityJCheckBox.setOpaque(false);
        activateTempSalinityJCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                activateTempSalinityJCheckBoxActionPerformed(evt);
            }
        });

        externalFileJPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.externalFileJPanel.border.title"))); // NOI18N

        textTempSalFile.setEditable(false);
        textTempSalFile.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(buttonBrowseTempSal, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.buttonBrowseTempSal.text")); // NOI18N
        buttonBrowseTempSal.setOpaque(false);
        buttonBrowseTempSal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBrowseTempSalActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(dataLoadedJLabel, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.dataLoadedJLabel.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(timeOffsetJLabel, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.timeOffsetJLabel.text")); // NOI18N

        // The "#0" pattern formats the offset as a whole number. textOffsetFocusLost reads it as
        // whole seconds.
        textOffset.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0"))));
        textOffset.setText(NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.textOffset.text")); // NOI18N
        textOffset.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                textOffsetFocusLost(evt);
            }
        });

        GroupLayout externalFileJPanelLayout = new GroupLayout(externalFileJPanel);
        externalFileJPanel.setLayout(externalFileJPanelLayout);
        externalFileJPanelLayout.setHorizontalGroup(externalFileJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(externalFileJPanelLayout.createSequentialGroup()
                .addGroup(externalFileJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(externalFileJPanelLayout.createSequentialGroup()
                        .addComponent(dataLoadedJLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addComponent(timeOffsetJLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(textOffset, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                    .addGroup(externalFileJPanelLayout.createSequentialGroup()
                        .addComponent(textTempSalFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonBrowseTempSal)))
                .addContainerGap())
        );
        externalFileJPanelLayout.setVerticalGroup(externalFileJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(externalFileJPanelLayout.createSequentialGroup()
                .addGroup(externalFileJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(textTempSalFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonBrowseTempSal))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(externalFileJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(textOffset, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeOffsetJLabel)
                    .addComponent(dataLoadedJLabel)))
        );

        // Frame data and external file are exclusive choices. External file starts selected, so
        // loaded file data is required until the user switches to frame data.
        tsButtonGroup.add(radioFrameData);
        org.openide.awt.Mnemonics.setLocalizedText(radioFrameData, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.radioFrameData.text")); // NOI18N
        radioFrameData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radioFrameDataActionPerformed(evt);
            }
        });

        tsButtonGroup.add(radioExternalFile);
        radioExternalFile.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(radioExternalFile, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.radioExternalFile.text")); // NOI18N
        radioExternalFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                radioExternalFileActionPerformed(evt);
            }
        });

        GroupLayout tempSalPanelLayout = new GroupLayout(tempSalPanel);
        tempSalPanel.setLayout(tempSalPanelLayout);
        tempSalPanelLayout.setHorizontalGroup(tempSalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tempSalPanelLayout.createSequentialGroup()
                .addComponent(activateTempSalinityJCheckBox)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(tempSalPanelLayout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addGroup(tempSalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(radioFrameData)
                    .addComponent(radioExternalFile)
                    .addComponent(externalFileJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        tempSalPanelLayout.setVerticalGroup(tempSalPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tempSalPanelLayout.createSequentialGroup()
                .addComponent(activateTempSalinityJCheckBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(radioFrameData)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(radioExternalFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(externalFileJPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setAutoscrolls(true);

        // The whole form sits in this scroll pane so it can scroll when the window is smaller than
        // the form's preferred size.
        jScrollPane2.setBorder(null);
        jScrollPane2.setAutoscrolls(true);
        jScrollPane2.setMinimumSize(new Dimension(0, 0));
        jScrollPane2.setPreferredSize(new Dimension(540, 670));

        jPanel2.setAutoscrolls(true);
        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(440, 650));
        jPanel2.setRequestFocusEnabled(false);

        outputPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.outputPanel.border.title"))); // NOI18N
        outputPanel.setAutoscrolls(true);
        outputPanel.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel6, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.jLabel6.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(buttonOutputDir, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.buttonOutputDir.text")); // NOI18N
        buttonOutputDir.setOpaque(false);
        buttonOutputDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOutputDirActionPerformed(evt);
            }
        });

        textOutputDir.setEditable(false);
        textOutputDir.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(checkSingleFile, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.checkSingleFile.text")); // NOI18N
        checkSingleFile.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(checkGraphResults, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.checkGraphResults.text")); // NOI18N
        checkGraphResults.setOpaque(false);

        GroupLayout outputPanelLayout = new GroupLayout(outputPanel);
        outputPanel.setLayout(outputPanelLayout);
        outputPanelLayout.setHorizontalGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(outputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addGroup(GroupLayout.Alignment.TRAILING, outputPanelLayout.createSequentialGroup()
                        .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, outputPanelLayout.createSequentialGroup()
                                .addComponent(checkSingleFile)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE)
                                .addComponent(checkGraphResults))
                            .addComponent(textOutputDir))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonOutputDir)))
                .addContainerGap())
        );
        outputPanelLayout.setVerticalGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, outputPanelLayout.createSequentialGroup()
                .addComponent(jLabel6)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(textOutputDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonOutputDir))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(outputPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(checkSingleFile)
                    .addComponent(checkGraphResults)))
        );

        inputPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.inputPanel.border.title"))); // NOI18N
        inputPanel.setAutoscrolls(true);
        inputPanel.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(dataFileButton, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.dataFileButton.text")); // NOI18N
        dataFileButton.setOpaque(false);
        dataFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dataFileButtonActionPerformed(evt);
            }
        });

        // Every selection change revalidates, because the number of selected files decides which
        // output options and toggle states apply.
        listRawDataFiles.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                listRawDataFilesValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(listRawDataFiles);

        GroupLayout inputPanelLayout = new GroupLayout(inputPanel);
        inputPanel.setLayout(inputPanelLayout);
        inputPanelLayout.setHorizontalGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, inputPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1)
                    .addComponent(dataFileButton))
                .addContainerGap())
        );
        inputPanelLayout.setVerticalGroup(inputPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(inputPanelLayout.createSequentialGroup()
                .addComponent(dataFileButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.jPanel1.border.title"))); // NOI18N
        jPanel1.setAlignmentX(0.0F);
        jPanel1.setAutoscrolls(true);
        jPanel1.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.jLabel1.text")); // NOI18N

        textCalFile.setEditable(false);
        textCalFile.setOpaque(false);

        org.openide.awt.Mnemonics.setLocalizedText(calFileButton, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.calFileButton.text")); // NOI18N
        // Disabled until a package is read, because the calibration handler calls methods on
        // instrument.
        calFileButton.setEnabled(false);
        calFileButton.setOpaque(false);
        calFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                calFileButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.jLabel2.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(pkgFileButton, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.pkgFileButton.text")); // NOI18N
        pkgFileButton.setOpaque(false);
        pkgFileButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pkgFileButtonActionPerformed(evt);
            }
        });

        // The first collapsible panel holds the processing numbers and the checksum option. The
        // second, added below, holds the temperature and salinity controls and is shown only for
        // calibrations that support that correction.
        collapsiblePanel1.setContentPanel(processingSettingsPanel);
        collapsiblePanel1.setFont(collapsiblePanel1.getFont());
        collapsiblePanel1.setLabelText(NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.collapsiblePanel1.labelText")); // NOI18N
        collapsiblePanel1.setOpaque(false);

        packageTextField.setEditable(false);
        packageTextField.setOpaque(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(collapsiblePanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(textCalFile)
                            .addComponent(packageTextField))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pkgFileButton)
                            .addComponent(calFileButton, GroupLayout.Alignment.TRAILING)))
                    .addComponent(jLabel2)
                    .addComponent(jLabel1))
                .addContainerGap())
        );

        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {calFileButton, pkgFileButton});

        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(packageTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pkgFileButton))
                .addGap(9, 9, 9)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(textCalFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(calFileButton))
                .addGap(5, 5, 5)
                .addComponent(collapsiblePanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        collapsiblePanel2.setContentPanel(tempSalPanel);
        collapsiblePanel2.setLabelText(NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.collapsiblePanel2.labelText")); // NOI18N
        collapsiblePanel2.setOpaque(false);

        // Binds the toggle to the shared ReprocessToggleAction. The icon and text set after this
        // call replace the ones the action supplied.
        toggleReprocess.setAction(SystemAction.get(ReprocessToggleAction.class));
        toggleReprocess.setIcon(new ImageIcon(getClass().getResource("/com/lorremex/isus/common/ui/processing/images/ooo_calc.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(toggleReprocess, NbBundle.getMessage(NitrateProcessingTopComponent.class, "NitrateProcessingTopComponent.toggleReprocess.text")); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(inputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(collapsiblePanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(outputPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(12, 12, 12))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(toggleReprocess)
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1)
                .addComponent(inputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(collapsiblePanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(outputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(toggleReprocess)
                .addContainerGap(182, Short.MAX_VALUE))
        );

        jScrollPane2.setViewportView(jPanel2);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 452, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 665, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Revalidates on each keystroke so the toggle tracks whether the minimum wavelength still
     * parses.
     */
    private void textFittingRangeMinKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textFittingRangeMinKeyReleased
        validateInputs();
    }//GEN-LAST:event_textFittingRangeMinKeyReleased

    private void textFittingRangeMaxKeyReleased(KeyEvent evt) {//GEN-FIRST:event_textFittingRangeMaxKeyReleased
        validateInputs();
    }//GEN-LAST:event_textFittingRangeMaxKeyReleased
    
    private void textAbsThresholdActionPerformed(ActionEvent evt) {//GEN-FIRST:event_textAbsThresholdActionPerformed
        validateInputs();
    }//GEN-LAST:event_textAbsThresholdActionPerformed

    /**
     * Picks the reader by suffix and fills both services from the same file. If the reader throws,
     * the loaded icon is not set, and the caller resets the label.
     */
    private void ingestTempSalinityData(File dataFile) throws SharedCoreException {
        if (dataFile.getName().toUpperCase().endsWith(CNV_FNAME_EXT)) {
            tempSalinityIngester.ingestCNVData(dataFile, tempService, salService);
        } else {
            tempSalinityIngester.ingestCSVData(dataFile, tempService, salService);
        }
        
        dataLoadedJLabel.setIcon(dataLoaded);
        dataLoadedJLabel.setText(DATA_LOADED);
    }
    
    /**
     * The path is shown even when reading fails. On failure tempSalFile is cleared and the label
     * reset, while the directory preference is updated only after a successful read.
     */
    private void buttonBrowseTempSalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonBrowseTempSalActionPerformed
        chooserTempSalFile.setDialogTitle("Select Data File with Temperature and Salinity Values");
        chooserTempSalFile.setCurrentDirectory(new File(tempSalDir));
        
        int returnValue = chooserTempSalFile.showOpenDialog(this);
        
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooserTempSalFile.getSelectedFile();
            textTempSalFile.setText(selectedFile.getPath());
            
            try {
                ingestTempSalinityData(selectedFile);
                tempSalFile = selectedFile;
            } catch (SharedCoreException scEx) {
                tempSalFile = null;
                dataLoadedJLabel.setIcon(noDataLoaded);
                dataLoadedJLabel.setText(NO_DATA);
                uiController.getStateController().getErrorHandler().handleError(scEx);
            }
            
            validateInputs();
            
            if (tempSalFile != null) {
                tempSalDir = tempSalFile.getParent();
                saveLocalPrefs();
            }
        }
    }//GEN-LAST:event_buttonBrowseTempSalActionPerformed
    
    /**
     * Enables the source options, the file field and the status label according to the activation
     * box. When active, updateTemperatureSalinityPanel then narrows browse and offset to the
     * external-file choice and revalidates.
     */
    private void enableTempSalinityPanel() {
        boolean enable = activateTempSalinityJCheckBox.isSelected();
        activateTempSalinityJCheckBox.setEnabled(true);
        radioFrameData.setEnabled(enable);
        radioExternalFile.setEnabled(enable);
        textTempSalFile.setEnabled(enable);
        buttonBrowseTempSal.setEnabled(enable);
        textOffset.setEnabled(enable);
        timeOffsetJLabel.setEnabled(enable);
        dataLoadedJLabel.setEnabled(enable);
        externalFileJPanel.setEnabled(enable);
        if (enable) updateTemperatureSalinityPanel();
    }
    
    /**
     * Revalidates after toggling because getTempSalintyStatus and getMethod both depend on this
     * box.
     */
    private void activateTempSalinityJCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_activateTempSalinityJCheckBoxActionPerformed
        enableTempSalinityPanel();
        validateInputs();
    }//GEN-LAST:event_activateTempSalinityJCheckBoxActionPerformed

    /**
     * Reads the package file, then takes the instrument named by the package's own identifier. A
     * new package clears the calibration choice, because a calibration is validated against a
     * specific instrument. If reading throws, the previous package and instrument stay in place
     * and the error is logged with the file's path.
     */
    private void pkgFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pkgFileButtonActionPerformed
        chooserInstrPkg.setDialogTitle("Select Instrument Package File");
        chooserInstrPkg.setCurrentDirectory(new File(instrPkgDir));
        
        int returnValue = chooserInstrPkg.showOpenDialog(this);
        
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooserInstrPkg.getSelectedFile();
            
            try {
                InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
                instrumentPackage = pkgConfig.readPackageFile(selectedFile, true);
                instrument = instrumentPackage.getInstrument(instrumentPackage.getIdentifier());
                instrPkgFile = chooserInstrPkg.getSelectedFile();
                instrPkgDir = instrPkgFile.getParent();
                packageTextField.setText(instrPkgFile.getPath());
                calFileButton.setEnabled(true);
                textCalFile.setText(""); // Clear the text field
                calFile = null;          // Clear the filename
                validateInputs();
                saveLocalPrefs();
            } catch (SharedCoreException ex) {
                Object[] msgParams = new Object[1];
                msgParams[0] = selectedFile.getAbsolutePath();
                EventLog.instance().error(LogMessage.M6699, "NitrateModule", msgParams, ex); 
            }
        }
    }//GEN-LAST:event_pkgFileButtonActionPerformed
    
    /**
     * Parses and validates the chosen calibration against the current instrument, and only then
     * stores it. It then configures the fitting range, the calibration-type panel and whether the
     * temperature and salinity panel is visible, all from the calibration's fresh-water and
     * correction flags.
     */
    private void calFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_calFileButtonActionPerformed
        chooserCalFile.setDialogTitle("Select Calibration Files");
        chooserCalFile.setCurrentDirectory(new File(calFileDir));
        
        int returnValue = chooserCalFile.showOpenDialog(this);
        
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            // The following section determines whether this calibration file supports temperature
            // and salinity correction and whether it is calibrated for fresh water or sea water
            
            try {
                CalFileParser parser = new CalFileParser(chooserCalFile.getSelectedFile(), true);
                
                // Instruments whose identifier starts with this prefix are validated with an
                // integer argument, and all others with a flag that is true only for model "V2".
                if (instrument.getIdentifier().startsWith("ISUS")) {
                    parser.validateCalibrationFile(256);
                } else {
                    boolean isV2 = instrument.getModel().equals("V2");
                    parser.validateCalibrationFile(isV2);
                }
                
                // These assignments run only after validation succeeds, so a rejected file leaves
                // the previous calibration and its settings in effect.
                calFile = chooserCalFile.getSelectedFile();
                calFileDir = calFile.getParent();
                textCalFile.setText(calFile.getPath());
                
                calBean = parser.getCalibrationBean();
                boolean isFreshWater = calBean.isFreshWater();
                
                // Configure the fresh/sea water mode and wavelength settings
                // from the calFile and visually hide/show the input
                if (isFreshWater) {
                    textFittingRangeMin.setText(NitrateProcessingParams.MIN_WL.toString());
                    textFittingRangeMax.setText(NitrateProcessingParams.FW_MAX_WL.toString());
                    textAbsThreshold.setText(NitrateProcessingParams.MAX_ABS_THRESHOLD.toString());
                } else {
                    textFittingRangeMin.setText(NitrateProcessingParams.MIN_WL.toString());
                    textFittingRangeMax.setText(NitrateProcessingParams.SW_MAX_WL.toString());
                }

                textFittingRangeMin.setEnabled(!isFreshWater);
                textFittingRangeMax.setEnabled(!isFreshWater);
                textAbsThreshold.setEnabled(!isFreshWater);

                Border border = calibrationTypeJPanel.getBorder();
                
                // The title is changed only when the border is the titled one installed in
                // initComponents.
                if (border instanceof TitledBorder) {
                    TitledBorder titledBorder = (TitledBorder) border;
                    if (isFreshWater) {
                        titledBorder.setTitle(FRESH_WATER_TITLE);
                        checkFreshWater.setSelected(true);
                    } else {
                        titledBorder.setTitle(SEA_WATER_TITLE);
                        checkFreshWater.setSelected(false);
                    }
                }

                // Shown only for sea-water calibrations.
                calibrationTypeJPanel.setVisible(!isFreshWater);

                // Activate the 2nd collapsible panel for temperature/salinity
                // correctable calibration files
                collapsiblePanel2.setVisible(calBean.isTsCorrectable());
                
                // Re-applies the look and feel so the changed border title and visibility take
                // effect.
                updateUI();
            } catch (SharedCoreException ex) {
                uiController.getStateController().getErrorHandler().handleError(ex);
            }
            
            // Runs even when parsing failed, so the toggle reflects the current calibration state
            // and the directories plus any parseable numbers are saved.
            validateInputs();
            saveLocalPrefs();
        }
    }//GEN-LAST:event_calFileButtonActionPerformed
    
    private void listRawDataFilesValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_listRawDataFilesValueChanged
        validateInputs();
    }//GEN-LAST:event_listRawDataFilesValueChanged
    
    /**
     * Rebuilds the list model from the chosen files and selects all of them. The directory saved
     * is the chooser's current directory, not a file's parent.
     */
    private void dataFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_dataFileButtonActionPerformed
        chooserRawFiles.setDialogTitle("Select Data Files");
        chooserRawFiles.setCurrentDirectory(new File(rawDataDir));
        
        int returnValue = chooserRawFiles.showOpenDialog(this);
        
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            rawDataDir  = chooserRawFiles.getCurrentDirectory().getPath();
            dataFiles        = chooserRawFiles.getSelectedFiles();
            
            DefaultListModel<File> model = new DefaultListModel<>();
            listRawDataFiles.setModel(model);
            
            // Builds the index array 0 to n-1, so three files give {0, 1, 2} and every new file
            // starts selected for processing.
            int[] indicies = new int[dataFiles.length];
            
            int index = 0;
            for (File file: dataFiles) {
                indicies[index] = index;
                index++;
                model.addElement(file);
            }
            
            // Selecting the indices fires the selection listener, so validateInputs has already
            // run once before the explicit call below.
            listRawDataFiles.setSelectedIndices(indicies);
            // The following repaint is needed, or the new file list will not display!
            listRawDataFiles.repaint();
            validateInputs();
            saveLocalPrefs();
        }
    }//GEN-LAST:event_dataFileButtonActionPerformed
    
    /**
     * Asks FileUtils to check outputDir, showing a dialog on error, and returns the result.
     * Nothing in this class calls it.
     */
    public boolean checkOutputDirectory() { 
        boolean showDialogOnErr = true;
        boolean validDir = FileUtils.checkDirectoryValidity(CHECK_DIR_TYPE, outputDir, showDialogOnErr);
        
        return validDir;
    }
    
    private void buttonOutputDirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonOutputDirActionPerformed
        chooserOutputDir.setDialogTitle("Select Output Directory");
        chooserOutputDir.setCurrentDirectory(outputDir);
        
        int returnValue = chooserOutputDir.showOpenDialog(this);
        
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            // Only the output chooser updates outputDir after startup, and it is not rechecked
            // here.
            outputDir = chooserOutputDir.getSelectedFile();
            proDataDir = outputDir.getPath();
            textOutputDir.setText(outputDir.getPath());
            saveLocalPrefs();
        }
    }//GEN-LAST:event_buttonOutputDirActionPerformed
    
    /**
     * Browse and offset follow the source choice, while the file field and status label stay under
     * enableTempSalinityPanel's control. Revalidating is needed because getTempSalintyStatus
     * depends on the source.
     */
    private void updateTemperatureSalinityPanel() {
        boolean enable = radioExternalFile.isSelected();
        buttonBrowseTempSal.setEnabled(enable);
        textOffset.setEnabled(enable);
        validateInputs();
    }
    
    private void radioExternalFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioExternalFileActionPerformed
        updateTemperatureSalinityPanel();
    }//GEN-LAST:event_radioExternalFileActionPerformed
    
    private void radioFrameDataActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioFrameDataActionPerformed
        updateTemperatureSalinityPanel();
    }//GEN-LAST:event_radioFrameDataActionPerformed
    
    /**
     * Converts whole seconds to milliseconds and applies the result to both services, so "30"
     * becomes 30000. The offset is applied only when the field loses focus.
     */
    private void textOffsetFocusLost(FocusEvent evt) {//GEN-FIRST:event_textOffsetFocusLost
        String offsetString = textOffset.getText().trim();
        long timeOffset = Long.parseLong(offsetString) * 1000;
        tempService.setOffset(timeOffset);
        salService.setOffset(timeOffset);
    }//GEN-LAST:event_textOffsetFocusLost

    private void checkFreshWaterActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkFreshWaterActionPerformed
        // TODO: enable/disable the appropriate buttons
        
    }//GEN-LAST:event_checkFreshWaterActionPerformed

    /**
     * Returns the non-SIMPLE method exactly when the activation box is both enabled and selected.
     * Its enablement follows the calibration's correction flag through validateInputs.
     */
    private AbsorbanceCalcMethod getMethod() {
        if (activateTempSalinityJCheckBox.isEnabled() && activateTempSalinityJCheckBox.isSelected()) {
            return AbsorbanceCalcMethod.KEN_JOHNSON;
        }
        
        return AbsorbanceCalcMethod.SIMPLE;
    }
    
    /**
     * Central gate for the toggle and output options. It runs after almost every user change and
     * does not start or stop processing itself.
     */
    private void validateInputs() {
        // The activation box is usable only with a calibration that supports the temperature and
        // salinity correction.
        if (calBean == null || !calBean.isTsCorrectable()) activateTempSalinityJCheckBox.setEnabled(false);
        else activateTempSalinityJCheckBox.setEnabled(true);
        
        // Requires a package file, a calibration file that exists as a regular file, and at least
        // one chosen data file. Otherwise the toggle is disabled and nothing else is changed.
        if (instrPkgFile == null || calFile == null || !calFile.isFile() || (dataFiles == null || dataFiles.length == 0)) {
            toggleReprocess.setEnabled(false);
            return;
        }
        
        // Unparseable numbers disable the toggle. The parsed result is discarded here, since
        // startReprocessing parses the fields again.
        NitrateProcessingParams params = getUpdatedParams();
        
        if (params == null) {
            toggleReprocess.setEnabled(false);
            return;
        }
        
        List<File> files = listRawDataFiles.getSelectedValuesList();
        boolean tempSalStatus = getTempSalintyStatus();
        
        // By selection count: none disables everything. One file forces graphing on and
        // single-file output off. Several files allow both options with graphing preselected. In
        // both non-empty cases the toggle also needs the temperature and salinity check to pass.
        switch (files.size()) {
            case 0:
               toggleReprocess.setEnabled(false);
               checkSingleFile.setEnabled(false);
               checkGraphResults.setEnabled(false);
               checkGraphResults.setSelected(false);
               
               break;
            case 1:
               toggleReprocess.setEnabled(tempSalStatus);
               checkSingleFile.setEnabled(false);
               checkSingleFile.setSelected(false);
               checkGraphResults.setEnabled(true);
               // Because this runs on every validation, a user's unchecked graph option is
               // re-checked by the next edit or selection change.
               checkGraphResults.setSelected(true); // Always graph a single file            
               
               break;
            default:
               toggleReprocess.setEnabled(tempSalStatus);
               checkSingleFile.setEnabled(true);
               checkGraphResults.setEnabled(true);
               checkGraphResults.setSelected(true);
               
               break;
        }
    }
    
    /**
     * Writes all five directory keys on every call, then the three numbers only if they parse, so
     * a half-typed value never overwrites the saved one.
     */
    private void saveLocalPrefs() {
        Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).put(INSTRCAL_DIR,calFileDir);
        Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).put(INSTRPKG_DIR,instrPkgDir);
        Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).put(RAWDATA_DIR,rawDataDir);
        Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).put(PRODATA_DIR,proDataDir);
        Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).put(TEMPSAL_DIR,tempSalDir);
        
        // Store the processing parameters if they are valid
        NitrateProcessingParams params = getUpdatedParams();
        
        if (params != null) {
            Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).putDouble(WL_MIN, params.getMinWL());
            Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).putDouble(WL_MAX, params.getMaxWL());
            Preferences.userNodeForPackage(NitrateProcessingTopComponent.class).putDouble(ABS_THRESHOLD, params.getMaxAbsThreshold());
        }
    }
    
    /**
     * Builds fresh parameters on each call: high-nitrate mode only for a fresh-water calibration,
     * a linear baseline, and the three text fields parsed with Double.valueOf. For example, "217"
     * gives 217.0, while an empty or non-numeric field makes the method return null.
     */
    private NitrateProcessingParams getUpdatedParams() {
        boolean doHighNitrate = false;
        
        if (calBean != null && calBean.isFreshWater()) doHighNitrate = true;
        
        NitrateProcessingParams params = new NitrateProcessingParams(doHighNitrate);
          
        params.setBaseLineOrder(BaseLineOrder.LINEAR);
        
        try {
            params.setMaxAbsThreshold(Double.valueOf(textAbsThreshold.getText()));
            params.setMaxWL(Double.valueOf(textFittingRangeMax.getText()));
            params.setMinWL(Double.valueOf(textFittingRangeMin.getText()));
        } catch (NumberFormatException nfEx) {
            params = null;
        }
        
        return params;
    }
    
    /**
     * Picks the action constructor by method and source. SIMPLE gets no temperature or salinity
     * input, the external-file source gets both services, and frame data gets only the method. The
     * sea-water flag passed is the negation of checkFreshWater.
     */
    private void processDataFiles(NitrateProcessingParams processParams, File[] selectedFiles, 
            boolean batchProcess) {
        
        AbsorbanceCalcMethod calcMethod = getMethod();

        boolean enableChecksumValidation = checkEnableChecksum.isSelected();
        
        // Closes the previous run's absorbance graph before its action is replaced.
        if (processingAction != null) processingAction.closeAbsorbanceGraph();

        try {
            if (calcMethod == AbsorbanceCalcMethod.SIMPLE) {
                this.processingAction = new GUINitrateProcessingAction(processParams, instrumentPackage,
                    calBean, outputDir, !checkFreshWater.isSelected(), checkSingleFile.isSelected(), batchProcess,
                    enableChecksumValidation);
            } else if (radioExternalFile.isSelected()) {
                this.processingAction = new GUINitrateProcessingAction(processParams, instrumentPackage,
                    calBean, outputDir, !checkFreshWater.isSelected(), checkSingleFile.isSelected(), batchProcess,
                    tempService, salService, calcMethod, enableChecksumValidation);
            } else {
                this.processingAction = new GUINitrateProcessingAction(processParams, instrumentPackage,
                    calBean, outputDir, !checkFreshWater.isSelected(), checkSingleFile.isSelected(), batchProcess,
                    calcMethod, enableChecksumValidation);
            }

            processFiles(processingAction,selectedFiles);
        } catch (SharedCoreException ex) {
            uiController.getStateController().getErrorHandler().handleError(ex);
            restoreIdleState();
        }
    }
    
    /**
     * Prepares the single output file on the calling thread, then starts a worker that processes
     * each file in order. The worker ends by closing the output, restoring the idle controls and
     * firing the stop event. A failure to create the single output file ends the run before any
     * worker starts.
     */
    private void processFiles(NitrateProcessingAction action, File[] rawFiles) {
        AcquisitionController acqController = uiController.getAcquisitionController();
        
        if (checkSingleFile.isSelected()) {
            // Create the single output file before the data files are processed
            try {
                action.initSingleOutputFile(rawFiles);
            } catch (ISUSException isusEx) {
                EventLog.instance().error(ISUSLogMessage.M1402, "NitrateModule",
                        isusEx.getEventParameters(), isusEx);
                restoreIdleState();
                return;
            }
        }
        
        Runnable process = () -> {
            // Show the hourglass on the main window during processing and
            // disable other GUI interactions until processing completes or
            // user aborts processing
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin = (JFrame)WindowManager.getDefault().getMainWindow();
                mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                mainWin.getGlassPane().setVisible(true);
            });

            // Listeners are told processing has started before the first file, and are told it has
            // stopped only after the output file is closed.
            acqController.fireStartProcessingEvent();

            for (File dataFile : rawFiles) {
                // The flag is checked only before each file, so a stop request leaves the
                // remaining files unprocessed.
                if (getStopProcessing()) break;
                
                try {
                    // A registration failure is reported, but that file is still processed.
                    diagRepo.addDiagnosticFile(InstrumentType.SUNA, DiagnosticFileType.PROCESSING, dataFile);
                } catch (IOException ioEx) {
                    Object[] msgParams = {"Nitrate Processing", ioEx.getMessage()};
                    ISUSException isusEx = new ISUSException(LogMessage.M6930, msgParams, ioEx);
                    uiController.getStateController().getErrorHandler().handleError(isusEx);
                }
                
                String displayName = "Processing File: " + dataFile.getName() + "...";
                ProgressHandle progHandle = ProgressHandle.createHandle(displayName);
                progHandle.start();
                try {
                    action.processData(dataFile);
                } catch (ISUSException isusEx) {
                    Object[] exParams = isusEx.getEventParameters();
                    Object[] params = {exParams[0], dataFile.getAbsolutePath()};
                    EventLog.instance().error(ISUSLogMessage.M1403, "NitrateModule", params, isusEx);
                }
                progHandle.finish();
            }
            
            // Marks the run finished so later stopReprocessing calls see an idle state.
            setStopProcessing(true);
            
            if (checkSingleFile.isSelected()) {
                action.closeOutputFile();
            }
            
            restoreIdleState();
            acqController.fireStopProcessingEvent();

            // Restore the edit cursor 
            SwingUtilities.invokeLater(() -> {
                JFrame mainWin = (JFrame)WindowManager.getDefault().getMainWindow();
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
            });
        };
        
        // Each run gets its own new thread. The stopProcessing flag is the only coordination with
        // the event thread.
        new Thread(process).start(); 
    }
    
    /**
     * Synchronized together with getStopProcessing so a value written on one thread is seen on the
     * other.
     */
    private synchronized void setStopProcessing(boolean stop) {
        this.stopProcessing = stop;
    }
    
    /**
     * Marks the run as stopped and returns the toggle and the configure button to their idle state.
     */
    private void restoreIdleState() {
        setStopProcessing(true);
        toggleAction.setBooleanState(false);
        toggleReprocess.setText(toggleAction.getName()); // Reset the status on the toggle button
        toggleReprocess.setEnabled(true);
        dataViewer.enableConfigureButton(true);
    }
    
    private synchronized boolean getStopProcessing() {
        return stopProcessing;
    } 
    
    /**
     * Skips any embedded package XML header by its character length, peeks at the file's frame
     * definition, and for reduced binary data clamps the range to the spectrum's lowest and
     * highest wavelengths. It only narrows: for a range of 217 to 240 and a spectrum of 220 to
     * 250, min becomes 220 and max stays 240.
     */
    private void updateFittingRangeForReducedBinary(NitrateProcessingParams processParams, File dataFile)
            throws SharedCoreException {
        int xmlPkgLength = 0;
        
        if (InstrumentPkgConfig.hasPackageFileHeader(dataFile)) {
            String xmlPkgHeader = InstrumentPkgConfig.parsePackageXML(dataFile);
            xmlPkgLength = xmlPkgHeader.length();
        }
        
        FileDataPeeker filePeeker = new FileDataPeeker(instrumentPackage, xmlPkgLength);
        TelemetryFrameDefn frameDefn = filePeeker.doPeek(instrument, dataFile);
        
        if (ISUSUtils.isReducedBinary(frameDefn)) {
            // Update the fitting range to match the reduced binary
            // data wavelength coverage if required
            // Get lowest and highest wavelengths
            TreeSet<Double> waveLengthSet = ISUSUtils.getSpectrumWavelengths(frameDefn);
            Double minWLen = waveLengthSet.first();
            
            if (processParams.getMinWL() < minWLen) {
                processParams.setMinWL(minWLen);
                // The text fields are updated too, so the narrowed range is visible and is saved
                // by the next saveLocalPrefs.
                textFittingRangeMin.setText(minWLen.toString());
            }
            
            Double maxWLen = waveLengthSet.last();
            
            if (processParams.getMaxWL() > maxWLen) {
                processParams.setMaxWL(maxWLen);
                textFittingRangeMax.setText(maxWLen.toString());
            }
        }
    }
    
    /**
     * Starts a run over the currently selected files. Only the first selected file is checked for
     * reduced binary data, and the adjusted range is then used for every file.
     */
    public void startReprocessing() throws SharedCoreException {
        List<File> selectedFilesList = listRawDataFiles.getSelectedValuesList();
        File[] selectedFiles = selectedFilesList.toArray(new File[0]);
        
        // Disable the "Configure" button on the "Predicted Nitrate Data"
        // while this action is in progress
        dataViewer.enableConfigureButton(false);
        
        toggleReprocess.setText(toggleAction.getName()); // Reset the status on the toggle button
        
        // Cleared before the worker starts so its loop runs and stopReprocessing treats the run as
        // active.
        setStopProcessing(false); // To support stopping the processing
        NitrateProcessingParams processParams = getUpdatedParams();
        
        updateFittingRangeForReducedBinary(processParams, selectedFiles[0]);
        
        try {
            // The package and calibration files are registered once per run. A failure is reported
            // but does not stop the run.
            diagRepo.addDiagnosticFile(InstrumentType.SUNA, DiagnosticFileType.PROCESSING, instrPkgFile);
            diagRepo.addDiagnosticFile(InstrumentType.SUNA, DiagnosticFileType.PROCESSING, calFile);
        } catch (IOException ioEx) {
            Object[] msgParams = {"Nitrate Processing", ioEx.getMessage()};
            ISUSException isusEx = new ISUSException(LogMessage.M6930, msgParams, ioEx);
            uiController.getStateController().getErrorHandler().handleError(isusEx);
        }
        
        // Batch mode is the inverse of the graph option.
        boolean batchProcess = !checkGraphResults.isSelected();
        processDataFiles(processParams, selectedFiles, batchProcess);
    }
    
    /**
     * Acts only while a run is active. It disables the toggle with a waiting text until
     * restoreIdleState re-enables it, sets the flag that ends the worker's loop, and asks the
     * current action to abort its ingest.
     */
    public void stopReprocessing() {
        if (!getStopProcessing()) {
            toggleReprocess.setEnabled(false);
            toggleReprocess.setText("Please Wait...");
            setStopProcessing(true);
            processingAction.ingestFileAbort();
        }
    }
}
