/*
 * Before each test, points the application context, preferences and event log at that test's
 * temporary folder. Each test then loads a SettingsV2Bean into a GeneralSettingsPanel, changes one
 * control reached by reflection, and reads the panel back into a fresh bean, as for an upload. One
 * test steps and types the fixed acquisition time. The other clicks the already selected
 * frame-based button and checks that the cycle counts and durations survive. Both depend on the
 * private field names fixedAcqTimeJSpinner and frameBasedJRadioButton.
 */
package com.lorremex.isus.sunacom.ui.panels;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.settings.OperationalControl;
import com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner;
import com.lorremex.shared.util.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbPreferences;

/**
 * The acquisition settings of the settings dialog reach the settings uploaded to the instrument:
 * the fixed time the user steps to or types in, and the frame cycle whichever way it is shown.
 */
class GeneralSettingsPanelTest {

    /**
     * JUnit creates a new folder for each test.
     */
    @TempDir
    File userDir;

    /**
     * Runs before every test, so each panel is built only after the context and preferences point
     * at that test's folder.
     */
    @BeforeEach
    void startApplication() {
        System.setProperty("netbeans.user", userDir.getPath());
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), userDir, userDir, "Test", "Test", null);
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        EventLog.instance().initalize(userDir, "SUNACom");
    }

    @Test
    void fixedAcquisitionTimeSteppedOrTypedReachesTheSettings() throws Exception {
        SettingsV2Bean settings = new SettingsV2Bean();
        settings.setDeployOperationalMode(OperationalMode.FIXEDTIME);
        settings.setDeployFixedOperationalTime(15);
        GeneralSettingsPanel panel = new GeneralSettingsPanel();
        panel.updateUIFromSettings(settings);
        Field field = GeneralSettingsPanel.class.getDeclaredField("fixedAcqTimeJSpinner");
        field.setAccessible(true);
        ValidatingJSpinner fixedTime = (ValidatingJSpinner) field.get(panel);

        // getNextValue adds one spinner step to the loaded 15. The expected 75 means the step is
        // 60: 15 + 60 = 75.
        fixedTime.setValue(fixedTime.getNextValue());
        SettingsV2Bean uploaded = new SettingsV2Bean();
        panel.getSettingsFromUI(uploaded);
        assertEquals(75, uploaded.getDeployFixedOperationalTime(), "one step of 60 s up");

        // A Double 20.0 is set directly, and the bean reads back the whole number 20.
        fixedTime.setValue(20.0);
        // The same bean is read into again, and this read replaces the 75 from before.
        panel.getSettingsFromUI(uploaded);
        assertEquals(20, uploaded.getDeployFixedOperationalTime(), "the number the editor commits");
    }

    @Test
    void clickingTheSelectedFrameBasedButtonAgainKeepsTheDurations() throws Exception {
        SettingsV2Bean settings = new SettingsV2Bean();
        // Frame counts 20 and 1 and durations 120 and 10 are all different, so a count stored in
        // place of a duration would show in the assertions.
        settings.setDeployOperationalMode(OperationalMode.CONTINUOUS);
        settings.setOperationalControl(OperationalControl.Samples);
        settings.setOutputCycleLightFrames(20);
        settings.setOutputCycleDarkFrames(1);
        settings.setLightDuration(120);
        settings.setDarkDuration(10);
        GeneralSettingsPanel panel = new GeneralSettingsPanel();
        panel.updateUIFromSettings(settings);
        // A selected radio button in Swing stays selected when clicked again but still fires its
        // action. The test checks that this second firing changes none of the values.
        Field field = GeneralSettingsPanel.class.getDeclaredField("frameBasedJRadioButton");
        field.setAccessible(true);

        ((JRadioButton) field.get(panel)).doClick();
        // The light duration must still read 120, not the 20 light frames the frame-based view
        // shows.
        SettingsV2Bean uploaded = new SettingsV2Bean();
        panel.getSettingsFromUI(uploaded);
        assertEquals(20, uploaded.getOutputCycleLightFrames());
        assertEquals(120, uploaded.getLightDuration(), "the light duration, not the frame count shown");
        assertEquals(10, uploaded.getDarkDuration());
    }
}
