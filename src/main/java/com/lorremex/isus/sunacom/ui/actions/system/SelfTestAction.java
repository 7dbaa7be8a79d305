/*
 * Runs the instrument self test on a background thread while the main window shows a wait cursor
 * and a progress bar. performAction first runs the instrument output display action, then starts a
 * java.util.Timer that moves the progress handle one step per second up to TEST_TIME, and then
 * hands the blocking self test call to a new thread. The timer and the worker share progHandle,
 * and the timer alone changes count. The worker's finally block restores the cursor and finishes
 * the progress whether the test succeeds or fails.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.system.DisplayInstrumentOutputAction;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;
import org.openide.windows.WindowManager;

/**
 * Executes the perform self test control. This puts up a progress bar to inform
 * the user the system is busy and will not respond to any user input.
 *
 */
public final class SelfTestAction extends CallableSystemAction implements ConnectedStateAction {

    /**
     * The serial version UID for this class.
     */
    private static final long serialVersionUID = -3116095870250055728L;

    /**
     * The length of time the test takes
     */
    private static final int TEST_TIME = 20;

    /**
     * Progress shown while the self test runs.
     */
    private ProgressHandle progHandle;

    /**
     * Advances the progress once per second.
     */
    private Timer delayTimer;

    /**
     * Number of progress steps taken so far.
     */
    private int count = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public void performAction() {
        final JFrame mainWin = (JFrame) WindowManager.getDefault().getMainWindow();
        // Resetting count lets a repeated run start its progress from step zero again.
        this.count = 0;
        this.progHandle = ProgressHandle.createHandle("Self Test");
        final SUNAComUIController uiController = SUNAComUIController.getInstance();
        final StateController controller = uiController.getStateController();
        final SystemAction action = SystemAction.get(DisplayInstrumentOutputAction.class);
        // Runs the output display action through the state controller before the test begins.
        controller.executeAction(action);



        this.delayTimer = new Timer();
        // The first tick fires at once and later ticks follow every 1000 ms.
        this.delayTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // Trace: count goes 1, 2, …, 19 while values 2 through 20 are reported, and the
                // tick after count reaches 19 cancels the timer. The timer counts on its own and
                // does not wait for the test to end.
                if (count < (TEST_TIME - 1)) {
                    incProgress();
                } else {
                    delayTimer.cancel();
                }
            }
        }, 0, 1000);


        // Making the glass pane visible puts the wait cursor over the whole main window.
        mainWin.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        mainWin.getGlassPane().setVisible(true);
        // Because the total is TEST_TIME units, a progress value of 20 shows the bar as full.
        this.progHandle.start(TEST_TIME);
        final Runnable myOperation = () -> {
            final Ancillary ancillary = uiController.getAncillary();
            try {
                final Response response = ancillary.performSelfTest(SUNAPreferences.getMaxSelfTestTime());
                response.checkForError();
            } catch (CommInterfaceException | SharedCoreException genEx) {
                EventLog.instance().error(
                        LogMessage.M6625,
                        "SUNA-UI",
                        genEx);
            }
            finally {
                // These steps run on the worker thread once the test call returns or throws.
                mainWin.getGlassPane().setCursor(Cursor.getDefaultCursor());
                mainWin.getGlassPane().setVisible(false);
                progHandle.finish();
            }

        };
        // A separate thread is needed because asynchronous() returns false, so performAction runs
        // on the caller's thread.
        new Thread(myOperation).start();
    }

    /**
     * Advances the progress handle by one step on the event thread.
     */
    private void incProgress() {
        this.count++;
        // The value is copied into a final local so the lambda can capture it.
        final int currentCount = this.count + 1;
        // The timer thread is not the Swing event thread, so the update is queued onto that
        // thread.
        SwingUtilities.invokeLater(() -> {
            SelfTestAction.this.progHandle.progress(currentCount);
        });
    }

    /**
     *
     * @see org.openide.util.actions.SystemAction#getName()
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(SelfTestAction.class, "CTL_SelfTestAction");
    }

    /**
     *
     * @see org.openide.util.actions.CallableSystemAction#initialize()
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void initialize() {
        super.initialize();
        putValue("noIconInMenu", Boolean.TRUE);
    }

    /**
     *
     * @see org.openide.util.actions.SystemAction#getHelpCtx()
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     *
     * @see org.openide.util.actions.CallableSystemAction#asynchronous()
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
