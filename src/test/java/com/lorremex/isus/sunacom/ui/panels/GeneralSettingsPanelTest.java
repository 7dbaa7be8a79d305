package com.lorremex.isus.sunacom.ui.panels;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.ui.editorcomponents.ValidatingJSpinner;
import com.lorremex.shared.util.SharedPreferences;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.util.NbPreferences;

/**
 * The fixed-time acquisition of the settings dialog: the time the user steps to or types in
 * reaches the settings uploaded to the instrument.
 */
class GeneralSettingsPanelTest {

    @TempDir
    File userDir;

    @Test
    void fixedAcquisitionTimeSteppedOrTypedReachesTheSettings() throws Exception {
        System.setProperty("netbeans.user", userDir.getPath());
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), userDir, userDir, "Test", "Test", null);
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));
        EventLog.instance().initalize(userDir, "SUNACom");
        SettingsV2Bean settings = new SettingsV2Bean();
        settings.setDeployOperationalMode(OperationalMode.FIXEDTIME);
        settings.setDeployFixedOperationalTime(15);
        GeneralSettingsPanel panel = new GeneralSettingsPanel();
        panel.updateUIFromSettings(settings);
        Field field = GeneralSettingsPanel.class.getDeclaredField("fixedAcqTimeJSpinner");
        field.setAccessible(true);
        ValidatingJSpinner fixedTime = (ValidatingJSpinner) field.get(panel);

        fixedTime.setValue(fixedTime.getNextValue());
        SettingsV2Bean uploaded = new SettingsV2Bean();
        panel.getSettingsFromUI(uploaded);
        assertEquals(75, uploaded.getDeployFixedOperationalTime(), "one step of 60 s up");

        fixedTime.setValue(20.0);
        panel.getSettingsFromUI(uploaded);
        assertEquals(20, uploaded.getDeployFixedOperationalTime(), "the number the editor commits");
    }
}
