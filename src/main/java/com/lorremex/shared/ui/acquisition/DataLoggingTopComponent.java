/*
 * Lets the user set up and run data logging. Every edit of the folder, prefix and
 * automatic-logging fields runs validateSettings, and the toggle button calls startLogging or
 * stopLogging. Starting sets the data viewer's log files and runs either a single
 * StartLoggingAction or an AutoLoggingAction through the state controller. The logger reports back
 * through the LogFileListener methods, which keep loggingStarted current and refresh the labels on
 * the event thread. Logging is enabled only through updateAndValidate or enableLogging(true).
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.shared.DataViewer;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.ui.actions.simple.AutoLoggingAction;
import com.lorremex.shared.ui.actions.simple.ManualHeadersPromptAction;
import com.lorremex.shared.ui.actions.simple.StartLoggingAction;
import com.lorremex.shared.ui.actions.simple.StopLoggingAction;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * The data logging window: the folder and the file name prefix of the log files, manual or
 * automatic logging (for a duration, optionally repeated after an interval), and the state of the
 * logging. Logging starts and stops the log files of the acquisition's data viewer through its
 * DataLogger, which reports back as the <code>LogFileListener</code>.
 */
public class DataLoggingTopComponent extends TopComponent implements DataLoggingUI, LogFileListener {

    private static final long serialVersionUID = 4839276130842785413L;

    private static final String PREFERRED_ID = "DataLoggingTopComponent";

    private final UIController uiController;

    /**
     * Passed on to the viewer's log files when logging starts.
     */
    private final boolean logTimeStamps;

    private LogDataFileHeader fileHeader;

    private AutoLoggingAction autoLoggingAction;

    /**
     * False until logging is enabled; while it is false the button is disabled unless logging is
     * already running or an automatic run is in force.
     */
    private boolean loggingEnabled;

    /**
     * Volatile because the logger's callbacks may set it from another thread while
     * validateSettings reads it on the event thread.
     */
    private volatile boolean loggingStarted;

    /**
     * The latest frame count for each destination ID; the label shows their sum. Only code run on
     * the event thread touches it.
     */
    private final Map<String, Long> loggedFrames = new HashMap<>();

    private final JTextField textLogDir = new JTextField(30);

    private final JTextField textPrefix = new JTextField(12);

    private final JCheckBox checkFilePerFrame = new JCheckBox(text("checkFilePerFrame"));

    /**
     * The automatic-logging fields start from the stored preferences, and startLogging writes them
     * back.
     */
    private final JCheckBox checkAutoLogging = new JCheckBox(text("checkAutoLogging"),
            SharedPreferences.isAutoLogging());

    private final JTextField textDuration = new JTextField(SharedPreferences.getAutoLoggingDuration(), 8);

    private final JCheckBox checkInterval = new JCheckBox(text("checkInterval"),
            SharedPreferences.isIntervalAutoLogging());

    private final JTextField textInterval = new JTextField(SharedPreferences.getAutoLoggingInterval(), 8);

    private final JToggleButton toggleLogData = new JToggleButton(text("toggleLogData"));

    private final JLabel labelStatus = new JLabel(text("labelStatus.stopped"));

    private final JLabel labelFrames = new JLabel();

    private final JLabel labelDuration = new JLabel();

    /**
     * @param uiController the controller of the application
     * @param instrumentPackage the package of the logged instrument
     * @param logTimeStamps true if each logged frame is preceded by its time stamp
     */
    public DataLoggingTopComponent(UIController uiController, InstrumentPackage instrumentPackage,
            boolean logTimeStamps) {
        this.uiController = uiController;
        this.logTimeStamps = logTimeStamps;
        initComponents();
        setName(instrumentPackage == null ? text("CTL_DataLoggingTopComponent")
                : text("CTL_DataLoggingTopComponent") + ": " + instrumentPackage.getIdentifier());
        setToolTipText(text("HINT_DataLoggingTopComponent"));
        // Runs once at construction, so the button starts disabled because logging is not yet
        // enabled.
        validateSettings();
    }

    private static String text(String key) {
        // Window title and hint keys are used as given; every other key gets the class prefix, so
        // "buttonBrowse" is looked up as "DataLoggingTopComponent.buttonBrowse".
        String prefix = key.startsWith("CTL_") || key.startsWith("HINT_") ? "" : "DataLoggingTopComponent.";
        return NbBundle.getMessage(DataLoggingTopComponent.class, prefix + key);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        // Zero rows means a single column with as many rows as are added.
        JPanel settings = new JPanel(new GridLayout(0, 1, 0, 4));
        settings.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JButton buttonBrowse = new JButton(text("buttonBrowse"));
        buttonBrowse.addActionListener(evt -> browseLogDir());
        settings.add(row(new JLabel(text("labelLogDir")), textLogDir, buttonBrowse));
        settings.add(row(new JLabel(text("labelPrefix")), textPrefix, checkFilePerFrame));
        settings.add(row(checkAutoLogging, new JLabel(text("labelDuration")), textDuration));
        settings.add(row(checkInterval, new JLabel(text("labelInterval")), textInterval));
        settings.add(row(toggleLogData, labelStatus, null));
        settings.add(row(labelFrames, labelDuration, null));
        add(settings, BorderLayout.NORTH);

        toggleLogData.addActionListener(evt -> {
            // The button's new selected state picks the action: selected starts logging, cleared
            // stops it.
            if (toggleLogData.isSelected()) {
                startLogging();
            } else {
                stopLogging();
            }
        });
        // Every edit of a text field revalidates, so the button follows the inputs as they are
        // typed.
        DocumentListener validator = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                validateSettings();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                validateSettings();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateSettings();
            }
        };
        textLogDir.getDocument().addDocumentListener(validator);
        textPrefix.getDocument().addDocumentListener(validator);
        textDuration.getDocument().addDocumentListener(validator);
        textInterval.getDocument().addDocumentListener(validator);
        checkAutoLogging.addActionListener(evt -> validateSettings());
        checkInterval.addActionListener(evt -> validateSettings());
    }

    private static JPanel row(Component left, Component center, Component right) {
        JPanel row = new JPanel(new BorderLayout(6, 0));
        row.add(left, BorderLayout.WEST);
        row.add(center, BorderLayout.CENTER);
        if (right != null) {
            row.add(right, BorderLayout.EAST);
        }
        return row;
    }

    private void browseLogDir() {
        // Opens in the folder currently typed; the chosen folder's absolute path replaces the
        // text.
        JFileChooser chooser = new JFileChooser(textLogDir.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            textLogDir.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void setLogDir(String logDir) {
        textLogDir.setText(logDir);
    }

    public void setPrefix(String prefix) {
        textPrefix.setText(prefix);
    }

    public void setLogDataFileHeader(LogDataFileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    /**
     * Converts a time given as HH:mm:ss to seconds.
     *
     * @return the seconds, or -1 if the text is no such time
     */
    static int toSeconds(String time) {
        // Exactly three fields are needed, so "1:30" is rejected. Only the whole text is trimmed,
        // not each field, so "1: 30:00" fails to parse. Hours have no upper limit.
        String[] fields = time.trim().split(":");
        if (fields.length != 3) {
            return -1;
        }
        try {
            int hours = Integer.parseInt(fields[0]);
            int minutes = Integer.parseInt(fields[1]);
            int seconds = Integer.parseInt(fields[2]);
            if (hours < 0 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
                return -1;
            }
            // For example, "01:30:15" gives 3600 + 1800 + 15 = 5415.
            return hours * 3600 + minutes * 60 + seconds;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Called when an acquisition has started: enables logging and validates the settings.
     */
    public void updateAndValidate() {
        loggingEnabled = true;
        validateSettings();
    }

    /**
     * Enables the settings while logging is stopped, and the logging button while logging runs or
     * while logging is enabled and the settings are valid: a log folder, a file name prefix and,
     * for automatic logging, a duration and an interval of at least one second.
     */
    private void validateSettings() {
        // Stopped means no log is running and no automatic run is in force; the settings can
        // change only then.
        boolean stopped = !loggingStarted && autoLoggingAction == null;
        boolean valid = !textLogDir.getText().trim().isEmpty() && !textPrefix.getText().trim().isEmpty();
        if (checkAutoLogging.isSelected()) {
            // A duration of "00:00:00" is invalid, and so is a zero interval while the interval
            // box is checked; an unchecked interval is not checked at all.
            valid &= toSeconds(textDuration.getText()) > 0
                    && (!checkInterval.isSelected() || toSeconds(textInterval.getText()) > 0);
        }
        for (Component setting : new Component[] {textLogDir, textPrefix, checkFilePerFrame,
                checkAutoLogging, textDuration, checkInterval, textInterval}) {
            setting.setEnabled(stopped);
        }
        // This overrides the loop for the interval box, which stays disabled unless automatic
        // logging is selected.
        checkInterval.setEnabled(stopped && checkAutoLogging.isSelected());
        // While logging runs the button stays enabled whatever the fields hold, so logging can
        // always be stopped.
        toggleLogData.setEnabled(!stopped || (loggingEnabled && valid));
    }

    @Override
    public UIController getUIController() {
        return uiController;
    }

    @Override
    public void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
        // Disabling stops an automatic run; a single manual log is left running.
        if (!enabled && autoLoggingAction != null) {
            stopLogging();
        }
        validateSettings();
    }

    @Override
    public boolean isLoggingStarted() {
        return loggingStarted;
    }

    /**
     * Prompts for the manual headers when the file header asks for it, sets up the log files of
     * the acquisition's data viewer and starts logging, once or automatically.
     */
    private void startLogging() {
        StateController stateController = uiController.getStateController();
        // The manual header prompt is requested before the log files are set up and logging
        // starts.
        if (fileHeader != null && fileHeader.isManualHeadersPrompt()) {
            stateController.executeAction(new ManualHeadersPromptAction(fileHeader));
        }
        DataViewer viewer = uiController.getAcquisitionController().getDataViewer();
        // Without a data viewer no log files are set, but the logging action is still executed.
        if (viewer != null) {
            File logDir = new File(textLogDir.getText().trim());
            String prefix = textPrefix.getText().trim();
            // Earlier log files are cleared first, so the new setup replaces them rather than
            // adding to them.
            viewer.getLogger().clearDataLogFiles();
            if (checkFilePerFrame.isSelected()) {
                viewer.setPerFrameDataLogFiles(prefix, logDir, logTimeStamps);
            } else {
                viewer.setSingleDataLogFile(prefix, logDir, logTimeStamps);
            }
        }
        if (checkAutoLogging.isSelected()) {
            SharedPreferences.storeAutoLogging(true);
            SharedPreferences.storeAutoLoggingDuration(textDuration.getText().trim());
            SharedPreferences.storeIntervalAutoLogging(checkInterval.isSelected());
            SharedPreferences.storeAutoLoggingInterval(textInterval.getText().trim());
            // Both times are parsed again. validateSettings has already made the duration
            // positive, and an interval that does not parse becomes 0 rather than -1.
            autoLoggingAction = new AutoLoggingAction(this, toSeconds(textDuration.getText()),
                    checkInterval.isSelected(), Math.max(0, toSeconds(textInterval.getText())));
            stateController.executeAction(autoLoggingAction);
        } else {
            SharedPreferences.storeAutoLogging(false);
            stateController.executeAction(new StartLoggingAction(uiController));
        }
        // For a manual start the button stays selected only if logStarted has already run;
        // otherwise it is cleared now, and logStarted selects it when the logger reports.
        toggleLogData.setSelected(loggingStarted || autoLoggingAction != null);
        validateSettings();
    }

    @Override
    public void stopLogging() {
        // An automatic run is stopped through its own action and then forgotten; otherwise a
        // StopLoggingAction ends the single log.
        if (autoLoggingAction != null) {
            autoLoggingAction.stop();
            autoLoggingAction = null;
        } else {
            uiController.getStateController().executeAction(new StopLoggingAction(uiController));
        }
        // Queued on the event thread, so this may be called from any thread.
        EventQueue.invokeLater(() -> {
            toggleLogData.setSelected(false);
            validateSettings();
        });
    }

    /**
     * Called by the automatic logging when it has ended by itself.
     */
    @Override
    public void updateLogDataButton(final boolean selected) {
        EventQueue.invokeLater(() -> {
            // Forgetting the finished run makes the settings editable again.
            if (!selected) {
                autoLoggingAction = null;
            }
            toggleLogData.setSelected(selected);
            validateSettings();
        });
    }

    @Override
    public void logStarted(final String fileNamePrefix) {
        // The controller is told only on the change from not started to started; repeated calls
        // just refresh the labels.
        if (!loggingStarted) {
            loggingStarted = true;
            uiController.notifyDataLoggingStarted(true);
        }
        EventQueue.invokeLater(() -> {
            // A new log restarts the counts for each destination.
            loggedFrames.clear();
            labelStatus.setText(NbBundle.getMessage(DataLoggingTopComponent.class,
                    "DataLoggingTopComponent.labelStatus.started", fileNamePrefix));
            toggleLogData.setSelected(true);
            validateSettings();
        });
    }

    @Override
    public void logStopped() {
        loggingStarted = false;
        uiController.notifyDataLoggingStarted(false);
        EventQueue.invokeLater(() -> {
            labelStatus.setText(text("labelStatus.stopped"));
            // The button stays selected while an automatic run is still in force, so the run can
            // still be stopped after a single log ends.
            toggleLogData.setSelected(autoLoggingAction != null);
            validateSettings();
        });
    }

    @Override
    public void loggedFrameCount(final String destinationId, final long frameCount) {
        EventQueue.invokeLater(() -> {
            // Each report replaces its destination's count before the sum is taken, so A at 10 and
            // B at 5 show 15, and a later A at 12 shows 17.
            loggedFrames.put(destinationId, frameCount);
            long total = 0;
            for (long count : loggedFrames.values()) {
                total += count;
            }
            labelFrames.setText(NbBundle.getMessage(DataLoggingTopComponent.class,
                    "DataLoggingTopComponent.labelFrames.text", total));
        });
    }

    @Override
    public void logDuration(final long duration) {
        // For example, 3725000 ms gives 3725 s, shown as 01:02:05.
        final long seconds = duration / 1000;
        EventQueue.invokeLater(() -> labelDuration.setText(NbBundle.getMessage(DataLoggingTopComponent.class,
                "DataLoggingTopComponent.labelDuration.text",
                String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))));
    }

    @Override
    public int getPersistenceType() {
        // The window is never persisted, so it is not restored when the application starts again.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }
}
