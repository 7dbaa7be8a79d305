/*
 * Connects the message logging panel to the Options window. update loads the stored values into
 * the panel and applyChanges stores them. The panel reports edits back through changed and
 * reverted, which raise the property events the window listens to. The panel is created on first
 * use and bound to the event log's file appender.
 */
package com.lorremex.shared.ui.options;

import com.lorremex.dacnet.util.EventLog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/**
 * Controller of the message logging category of the Options window.
 */
@OptionsPanelController.TopLevelRegistration(
        categoryName = "#OptionsCategory_Name_MessageLogging",
        iconBase = "com/lorremex/shared/ui/options/messageLogging32.png",
        keywords = "#OptionsCategory_Keywords_MessageLogging",
        keywordsCategory = "MessageLogging")
public final class MessageLoggingOptionsPanelController extends OptionsPanelController {

    private MessageLoggingPanel panel;
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    /**
     * True while the panel holds values that differ from the stored ones. update and applyChanges
     * reset it directly, without firing an event.
     */
    private boolean changed;

    @Override
    public void update() {
        getPanel().load();
        changed = false;
    }

    @Override
    public void applyChanges() {
        getPanel().store();
        changed = false;
    }

    @Override
    public void cancel() {
        // need not do anything special, if no changes have been persisted yet
    }

    @Override
    public boolean isValid() {
        return getPanel().valid();
    }

    @Override
    public boolean isChanged() {
        return changed;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return null;
    }

    @Override
    public JComponent getComponent(Lookup masterLookup) {
        return getPanel();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(l);
    }

    private MessageLoggingPanel getPanel() {
        if (panel == null) {
            // Created once and reused across update and applyChanges. The panel gets this
            // controller so it can report its edits.
            panel = new MessageLoggingPanel(this);
            panel.initialize(EventLog.instance().getFileAppender());
        }
        return panel;
    }

    /**
     * Called by the panel when a value differs from the stored one.
     */
    void changed() {
        setChanged(true);
    }

    /**
     * Called by the panel when all values equal the stored ones again.
     */
    void reverted() {
        setChanged(false);
    }

    private void setChanged(boolean isChanged) {
        if (changed != isChanged) {
            changed = isChanged;
            // PROP_CHANGED fires only on a real transition, with the old value the opposite of the
            // new.
            pcs.firePropertyChange(OptionsPanelController.PROP_CHANGED, !isChanged, isChanged);
        }
        // Fired on every report with both values null, which PropertyChangeSupport always
        // delivers, so the window rechecks isValid after each edit.
        pcs.firePropertyChange(OptionsPanelController.PROP_VALID, null, null);
    }
}
