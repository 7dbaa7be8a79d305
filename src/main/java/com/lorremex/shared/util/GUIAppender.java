/*
 * Each appended event is recorded and shown on the Swing event thread in one dialog that is built
 * when first needed, around a panel shared by every instance. While showDialog is false, events
 * are neither shown nor recorded.
 */
package com.lorremex.shared.util;

import com.lorremex.shared.ui.panels.EventDetails;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * Log4j appender that shows each logged event in an event details dialog.
 */

public class GUIAppender extends AppenderSkeleton {
    private final static EventDetails EVENT_PANEL = new EventDetails();
    private final List<LoggingEvent> events = new ArrayList<>();
    private Dialog dialog = null;
    private boolean showDialog = true;

    private void createDialog() {
        DialogDescriptor dd = new DialogDescriptor(EVENT_PANEL, "Event Details");
        dd.setModal(false);
        dialog = DialogDisplayer.getDefault().createDialog(dd);
        // The dialog starts hidden and non-modal; append switches it to modal just before showing
        // it.
        dialog.toBack();
        dialog.setVisible(false);
        showDialog = true;
    }

    public static EventDetails getEventPanel() {
        return EVENT_PANEL;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public Iterator<LoggingEvent> events() {
        return events.iterator();
    }

    /**
     * Clears the recorded events without touching the dialog or the panel.
     */
    public void flush() {
        events.clear();
    }

    @Override
    protected void append(final LoggingEvent event) {
        if (showDialog) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    events.add(event);
                    EVENT_PANEL.setDate(event.timeStamp);
                    // Uses the raw message object's toString, since requiresLayout returns false
                    // and no layout formats it.
                    EVENT_PANEL.setMessage(event.getMessage().toString());
                    EVENT_PANEL.showTrace(false);
                    if (dialog == null) {
                        createDialog();
                    }
                    dialog.pack();
                    dialog.setModal(true);
                    dialog.setVisible(true);
                    dialog.toFront();
                }
            });
        }
    }

    @Override
    public void close() {
    }

    @Override
    public boolean requiresLayout() {
        return false;
    }
}
