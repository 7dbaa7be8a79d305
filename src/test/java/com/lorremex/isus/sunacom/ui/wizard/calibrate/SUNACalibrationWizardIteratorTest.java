/*
 * Builds the calibration wizard iterator for continuous mode, full ASCII transfer and a
 * calibration file name, then walks it forward to the end and back again. It checks the panel type
 * at each step and that the second step is the same instance getProcessWizardPanel hands to the
 * controller. It also checks the end-of-sequence behaviour and the step list and selected index
 * carried by the last panel's component.
 */
package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.SUNAComInstaller;
import com.lorremex.isus.sunacom.util.SUNAComBuild;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.SharedPreferences;

import java.io.File;
import java.nio.file.Path;
import java.util.NoSuchElementException;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

/**
 * The calibration action builds the wizard on this iterator and hands its Panel2 to the
 * controller, which tells that panel when acquisition stops; the wizard walks the four steps.
 */
class SUNACalibrationWizardIteratorTest {

    @TempDir
    Path dataDir;

    @Test
    void walksTheFourStepsAndHandsOnTheProcessPanelOfTheSequence() {
        File dir = dataDir.toFile();
        // The iterator is built only after the user directory, application context and preferences
        // point at the temporary folder.
        System.setProperty("netbeans.user", dir.getPath());
        SUNAComInstaller.setApplicationContext(new SUNAComBuild(), dir, dir, "Test", "Test", null);
        SharedPreferences.initialize(NbPreferences.root().node("sharedPreferences"));

        SUNACalibrationWizardIterator iterator = new SUNACalibrationWizardIterator(
                OperationalMode.CONTINUOUS, TransferMode.FULL_ASCII, null, "SNA1234A.CAL");

        // Starts at the first panel, with nothing before it.
        assertInstanceOf(SUNACalibrationWizardPanel1.class, iterator.current());
        assertFalse(iterator.hasPrevious());
        iterator.nextPanel();
        // assertSame, because the controller notifies this exact instance; a copy shown by the
        // wizard would never hear that acquisition had stopped.
        assertSame(iterator.getProcessWizardPanel(), iterator.current());
        iterator.nextPanel();
        assertInstanceOf(SUNACalibrationWizardPanel3.class, iterator.current());
        iterator.nextPanel();
        assertInstanceOf(SUNACalibrationWizardPanel4.class, iterator.current());
        // At the fourth step hasNext is false and nextPanel throws NoSuchElementException. name()
        // gives the one-based position over the total, here "4 of 4".
        assertFalse(iterator.hasNext());
        assertThrows(NoSuchElementException.class, iterator::nextPanel);
        assertEquals("4 of 4", iterator.name());

        JComponent last = (JComponent) iterator.current().getComponent();
        // PROP_CONTENT_SELECTED_INDEX is zero-based, so 3 marks the fourth step. The second entry
        // of PROP_CONTENT_DATA must be the process panel component's name.
        assertEquals(3, last.getClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX));
        String[] steps = (String[]) last.getClientProperty(WizardDescriptor.PROP_CONTENT_DATA);
        assertEquals(iterator.getProcessWizardPanel().getComponent().getName(), steps[1]);

        // Two steps back from the fourth is the second step, which must again be the process
        // panel.
        iterator.previousPanel();
        iterator.previousPanel();
        assertSame(iterator.getProcessWizardPanel(), iterator.current());
    }
}
