package com.lorremex.viewer.ui;

import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;

import java.awt.Dialog;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Shows the modal Conversion Options dialog and writes the choices straight into the
 * ConversionParameters object held here. setConversionParameters must be called first, since the
 * panel is built from that object and OK calls its setters.
 */
public class ConversionParamsAction extends CallableSystemAction
    implements ConnectedStateAction, DisconnectedStateAction {

    private static final long serialVersionUID = 104140451965720393L;
    /**
     * Both options stay hidden in the panel unless their setters are called before performAction.
     */
    private boolean isFittedValuesVisible = false;
    private boolean isApplyImmersionVisible = false;
    private ConversionParameters parameters;

    public void setFittedValuesVisible(boolean isVisible) {
        this.isFittedValuesVisible = isVisible;
    }

    public void setApplyImmersionVisible(boolean isVisible) {
        this.isApplyImmersionVisible = isVisible;
    }

    public void setConversionParameters(ConversionParameters parameters) {
        this.parameters = parameters;
    }

    public void performAction() {
        JButton okBn = new JButton("OK");
        JButton cancelBn = new JButton("Cancel");
        Object[] buttons = new Object[] { okBn, cancelBn };

        ConversionParamsPanel paramsPanel = new ConversionParamsPanel(okBn, parameters,
                isFittedValuesVisible, isApplyImmersionVisible);
        // cancelBn is the initial value, so Cancel is the default button.
        DialogDescriptor dd = new DialogDescriptor(paramsPanel, "Conversion Options", true,
                buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);

        // Both buttons close the dialog.
        dd.setClosingOptions(buttons);

        dd.setHelpCtx(new HelpCtx("Conversion_Options"));

        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        // The dialog is modal, so this call blocks until it closes. dd.getValue is only read after
        // that.
        dialog.setVisible(true);
        dialog.setResizable(false);
        dialog.toFront();

        // Only the OK button copies settings back. Cancel or closing the window leaves parameters
        // exactly as they were.
        if (dd.getValue().equals(okBn)) {
            // get output field delimiter character
            parameters.setFieldDelimiter(paramsPanel.getFieldDelimiter());
            // do we put extra header info into output?
            parameters.setEnableExtraHeaderInfo(paramsPanel.isExtraHeaderSelected());
            // do we want fitted values?
            parameters.setEnableFitted(paramsPanel.isFittedValuesSelected());
            // do we apply immersion coefficients?
            parameters.setEnableApplyImmersion(paramsPanel.isApplyImmersionSelected());
            // do we include Time Stamp in the ouput file
            parameters.setEnableOutputTimeStamp(paramsPanel.isOutputTimeStampSelected());
            // Formatted date Time Stamp?
            parameters.setEnableFormatTimeStamp(paramsPanel.isFormatTimeStampSelected());
            // Should bad frame data be included in output?
            parameters.setEnableErrorFrames(paramsPanel.isErrorFramesSelected());
            // Should we output a single output file?
            parameters.setEnableSingleFile(paramsPanel.isSingleFileSelected());
            // do we want to check time Stamp rollover?
            parameters.setEnableTimeStampCheck(paramsPanel.isCheckEnableTimeStampCheck());
            // do we want to output frame counter?
            parameters.setEnableFrameCounter(paramsPanel.isFrameCounterSelected());
            // do we want to enable checksum?
            parameters.setEnableCheckSum(paramsPanel.isCheckSumSelected());
            // set float format in tables
            parameters.setFloatFormat(paramsPanel.getFloatFormat());
            // set float precision in tables
            parameters.setFloatPrecision(paramsPanel.getFloatPrecision());
            // do we want to suppress header strings?
            parameters.setEnableSuppressStrings(paramsPanel.isSuppressStringsSelected());
            // do we want outut in hex format
            parameters.setEnableHexFormat(paramsPanel.isHexFormatSelected());
            // do we want to load converted file
            parameters.setLoadConvertedFile(paramsPanel.isDisplayConvertedDataSelected());
        }
    }

    public String getName() {
        return NbBundle.getMessage(ConversionParamsAction.class,
            "CTL_ConversionParamsAction");
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false runs performAction in the calling thread instead of a background task.
     */
    protected boolean asynchronous() {
        return false;
    }

    /**
     * Get the conversion parameters object applied to the table
     * 
     * @return the conversion parameters that apply to this session
     */
    public ConversionParameters getConversionParams() {
        // This is the same object performAction edits in place, not a snapshot.
        return this.parameters;
    }
}
