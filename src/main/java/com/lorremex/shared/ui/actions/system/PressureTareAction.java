package com.lorremex.shared.ui.actions.system;

import com.lorremex.dacnet.destination.header.HeaderListener;
import com.lorremex.dacnet.destination.header.SensorHeaderRecord;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;

import java.awt.Cursor;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * For instruments that are equipped with a pressure sensor,
 * this class supports taring (or zeroing) of the sensor, i.e. removing
 * any pressure offset.
 *
 */
public class PressureTareAction extends CallableSystemAction implements
        AcquisitionStateAction, HeaderListener {
    // field variables

    private static final long serialVersionUID = -1609859369790737522L;
    private static final String TARE_TITLE = NbBundle.getMessage(
            PressureTareAction.class, "PressureTareAction.0");
    private static final String TARE_MESSAGE = NbBundle.getMessage(
            PressureTareAction.class, "PressureTareAction.1");
    /**
     * Set by performAction and cleared by the next sensorValue call, so the tare is applied to the
     * first pressure header that arrives after the request.
     */
    private boolean doPressTare = false;

    @Override
    public void performAction() {
        // when the pressure header signal is captured, will
        // perform the pressure tare

        // the glass pane will be used to indicate that processing is being done
        JFrame mainWin = (JFrame) WindowManager.getDefault().getMainWindow();
        // In this class, only sensorValue hides the glass pane and restores the cursor again;
        // until a header arrives they stay as set here.
        mainWin.getGlassPane().setCursor(
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        mainWin.getGlassPane().setVisible(true);

        // used as a flag for the action so know when to perform the operation
        // during the pressure header signal processing
        doPressTare = true;
    }

    public String getName() {
        return NbBundle.getMessage(PressureTareAction.class, "CTL_PressureTareAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    public boolean asynchronous() {
        return false;
    }

    // pressure header capture listener methods

    public void sensorValue(final SensorHeaderRecord header, final String value) {
        // Headers that arrive without a pending request are ignored. The Swing work below is
        // posted to the event dispatch thread, so this method makes no direct UI calls.
        if (doPressTare == true) {
            // can now remove the flag
            doPressTare = false;

            // set the value
            header.setValue(value);

            // inform user that operation has completed and change the cursor back
            // on the event dispatch thread
            SwingUtilities.invokeLater(new Runnable() {
                 @Override
                 public void run() {
                     JFrame mainWin = (JFrame) WindowManager.getDefault().getMainWindow();
                     mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                     mainWin.getGlassPane().setVisible(false);
                     // The received value is appended directly to the end of the message text.
                     JOptionPane.showMessageDialog(mainWin, TARE_MESSAGE + value,
                             TARE_TITLE, JOptionPane.ERROR_MESSAGE);
                 }
            });
        }
    }
}
