/*
 * Builds a BurnInPanel around a plain JButton with 50 hours and follows the button's enabled state
 * as the hours field changes between text and a number.
 */
package com.lorremex.isus.sunacom.ui.panels;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The burn-in dialog hands its OK button to the panel, which enables it only while the hours
 * field holds a number; OK then sends getBurnInHours() to the instrument.
 */
class BurnInPanelTest {

    @Test
    void okFollowsWhetherTheHoursAreANumber() {
        JButton okButton = new JButton();
        BurnInPanel panel = new BurnInPanel(okButton, 50);
        // The hours field is taken by position as the panel's second child, so reordering the
        // panel's components breaks this cast or picks the wrong field.
        JTextField hoursField = (JTextField) panel.getComponent(1);
        assertTrue(okButton.isEnabled(), "the hours read from the instrument are valid");

        hoursField.setText("fifty");
        assertFalse(okButton.isEnabled(), "a value that is no number is refused");

        hoursField.setText("12");
        assertTrue(okButton.isEnabled());
        // With "12" in the field, getBurnInHours returns 12.
        assertEquals(12, panel.getBurnInHours());
    }
}
