/*
 * Drives a fixed four-step NetBeans wizard. The constructor builds the panels once, keeps the
 * second panel in its own field so callers can reach it directly, and tags each panel's component
 * with the shared list of step names and its own position, so that the wizard shows a numbered
 * step list. After that the wizard moves through the list with current, nextPanel and
 * previousPanel, and index is the only state that changes.
 */
package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import com.lorremex.isus.sunacom.FileManager;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.shared.settings.TransferMode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;

/**
 * Iterator of the SUNA Calibration Wizard: checks the operational mode and
 * calibration file (Panel1), acquires the reference spectra (Panel2), compares
 * them with the current ones (Panel3) and names the new calibration file and
 * report (Panel4).
 */
public final class SUNACalibrationWizardIterator implements WizardDescriptor.Iterator<WizardDescriptor> {

    private final List<WizardDescriptor.Panel<WizardDescriptor>> panels = new ArrayList<>();
    private final SUNACalibrationWizardPanel2 processPanel;
    /**
     * Position of the current panel; it stays between 0 and panels.size() - 1 because nextPanel
     * and previousPanel throw rather than step past either end.
     */
    private int index = 0;

    /**
     * Creates the four panels of the wizard and puts the list of steps on
     * each panel's component.
     *
     * @param operationMode the instrument's operational mode
     * @param transferMode the instrument's transfer mode
     * @param fileManager the file manager used to name the new calibration file
     * @param activeCalFName the name of the instrument's active calibration file
     */
    public SUNACalibrationWizardIterator(OperationalMode operationMode, TransferMode transferMode,
                                         FileManager fileManager, String activeCalFName) {
        // Created before the list is filled, so the same instance is both the second step and the
        // one that getProcessWizardPanel returns.
        processPanel = new SUNACalibrationWizardPanel2();
        panels.add(new SUNACalibrationWizardPanel1(operationMode, transferMode, activeCalFName));
        panels.add(processPanel);
        panels.add(new SUNACalibrationWizardPanel3());
        panels.add(new SUNACalibrationWizardPanel4(fileManager));

        // One array is shared by all four components and is filled in as the loop runs, so by the
        // end each component's PROP_CONTENT_DATA holds all four step names.
        String[] steps = new String[panels.size()];
        for (int i = 0; i < panels.size(); i++) {
            Component c = panels.get(i).getComponent();
            steps[i] = c.getName();
            if (c instanceof JComponent) {
                JComponent jc = (JComponent) c;
                // Its own position lets the wizard highlight this step in the list.
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_SELECTED_INDEX, i);
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DATA, steps);
                jc.putClientProperty(WizardDescriptor.PROP_AUTO_WIZARD_STYLE, true);
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_DISPLAYED, true);
                jc.putClientProperty(WizardDescriptor.PROP_CONTENT_NUMBERED, true);
            }
        }
    }

    /**
     * @return the panel that acquires and processes the reference spectra
     */
    public SUNACalibrationWizardPanel2 getProcessWizardPanel() {
        return processPanel;
    }

    @Override
    public WizardDescriptor.Panel<WizardDescriptor> current() {
        return panels.get(index);
    }

    @Override
    public String name() {
        // For example, at index 1 with four panels this gives "2 of 4".
        return (index + 1) + " of " + panels.size();
    }

    @Override
    public boolean hasNext() {
        // With four panels this is true for indexes 0 to 2 only.
        return index < panels.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public void nextPanel() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        index++;
    }

    @Override
    public void previousPanel() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        index--;
    }

    // The sequence of panels never changes, so there is nothing to announce.
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }
}
