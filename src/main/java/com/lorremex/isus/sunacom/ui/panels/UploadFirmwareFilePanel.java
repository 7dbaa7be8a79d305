package com.lorremex.isus.sunacom.ui.panels;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.ui.util.SUNAPreferences;
import com.lorremex.shared.ui.filefilter.BaseFileFilter;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

/**
 * This panel is a firmware file selector used by the Firmware Upload Wizard for
 * SUNA.
 */
public class UploadFirmwareFilePanel extends JPanel {

    // version required by superclass.
    private static final long serialVersionUID = 8310544743696027716L;

    // Used when displaying error to user.
    private static final String ERROR_TITLE = "File Format Error";

    // Constants to help validate the SUNA firmware file.
    private static final String ASCII_LINE = "------------------------------\r\n";
    /**
     * A firmware file starts with two 128-byte packets. The first begins and ends with ASCII_LINE,
     * and the second starts with the stored CRC. Anything under 2 * 128 = 256 bytes is rejected.
     */
    private static final int PACKET_SIZE = 128;
    /**
     * Must equal the length of ASCII_LINE (30 dashes plus CR LF = 32 characters), or the header
     * and end-line comparisons can never match.
     */
    private static final int LINE_SIZE = 32;
    /**
     * The stored CRC is 4 bytes, matching the 32-bit value from CRC32.
     */
    private static final int CRC_BYTES = 4;

    // File upload button (provided as constructor argument).
    private JButton uploadButton;

    // File chooser used to select the firmware file.
    private JFileChooser chooserPatchFile;

    // UI Controls.
    private JButton jButton1;
    private JLabel jLabel1;
    private JTextField textPatchFile;


    /**
     * Constructor used to create a panel containing a binary firmware file selector,
     * used by SUNA Firmware Upload Wizard. The extension is passed in the constructor
     * so it is made dynamic.
     * 
     * @param uploadButton the upload button this panel will enable if a proper file is specified.
     * @param extension the extension of firmware file specified by file selector.
     */
    public UploadFirmwareFilePanel(JButton uploadButton, BaseFileFilter extension) {

        // Kept so that every later validation can disable it, and re-enable it only after a file
        // passes.
        this.uploadButton = uploadButton;

        // Initialize this panel.
        initComponents();

        // The chooser opens in the default data directory preference.
        chooserPatchFile.setCurrentDirectory(new File(SUNAPreferences.getDefaultDataDirPref()));
        chooserPatchFile.setFileFilter(extension);

        // Disable the upload button...as valid file has not yet been selected.
        uploadButton.setEnabled(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        chooserPatchFile = new JFileChooser();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        textPatchFile = new JTextField();

        // Set text on various UI controls.
        jLabel1.setText("SUNA Firmware File:");
        jButton1.setText("Browse");

        // Set listeners for UI controls.
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        textPatchFile.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                textPatchFileActionPerformed(evt);
            }
        });

        textPatchFile.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                textPatchFileKeyReleased(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(textPatchFile, GroupLayout.DEFAULT_SIZE, 321, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(textPatchFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private void textPatchFileActionPerformed(ActionEvent evt) {

        validateForm(true);
    }

    private void jButton1ActionPerformed(ActionEvent evt) {

        chooserPatchFile.setDialogTitle("Select Firmware File");
        int returnValue = chooserPatchFile.showOpenDialog(this);
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File file = chooserPatchFile.getSelectedFile();
            textPatchFile.setText(file.getPath());
        }

        // Also runs when the dialog is cancelled, so the text already in the field is checked
        // again.
        validateForm(true);
    }

    private void textPatchFileKeyReleased(KeyEvent evt) {

        // Check quietly while typing; errors are shown on Enter or after Browse.
        validateForm(false);
    }

    /**
     * Builds a File from whatever text is in the field now, without validating it again.
     */
    public File getFile() {
        return new File(textPatchFile.getText());
    }

    /**
     * Method used to calculate the CRC of the firmware file to validate.
     * The CRC calculated includes all bytes from the current file position
     * up to the end of file.
     * @param binFile the firmware file being validated.
     * @return the calculated CRC for bytes to be validated within the firmware file.
     * @exception IOException if a problem was encountered reading file to validate.
     */
    private long calculateCRC(RandomAccessFile binFile) throws IOException {

        // Create a CRC object to be used in processing firmware file.
        CRC32 crc32 = new CRC32();

        int aByte;

        // Calculate the CRC for each remaining byte in the file.
        while ((aByte = binFile.read()) != -1) {
            // read() returns 0 to 255 per byte, and -1 only at end of file.
            crc32.update(aByte);
        }

        // Return CRC calculated.
        return crc32.getValue();
    }

    /**
     * Method used to read a stored CRC from the first bytes of a packet
     * (most significant byte first).
     * @param packet the bytes holding the stored CRC.
     * @return the CRC read from the bytes passed.
     */
    private long readCRC(byte[] packet) {

        long readCRC = 0;

        for (int i = 0; i < CRC_BYTES; i++) {
            // Most significant byte first. For example, bytes 12 34 56 78 (hex) give 0x12345678.
            readCRC <<= 8;
            // Masking with 0xff stops a negative byte from being sign-extended and subtracted. The
            // result stays in 0 to 2^32-1, the same range as CRC32.getValue().
            readCRC += packet[i] & 0xff;
        }

        return readCRC;
    }

    /**
     * Method used to validate a firmware file.  
     * @param sfwFile the <code>File</code> containing firmware file to validate.
     * @throws SharedCoreException if file could not be validated
     * successfully because it is not the patch/update.
     */
    private void isValidFirmwareFile(File sfwFile) throws SharedCoreException {

        // For reading in 2 packets of file.
        byte[] packet1 = new byte[PACKET_SIZE];
        byte[] packet2 = new byte[PACKET_SIZE];
        char[] line = new char[LINE_SIZE];
        long calcCRC;
        int i;

        // Used to read contents of binary firmware file.
        try (RandomAccessFile binFile = new RandomAccessFile(sfwFile, "r")) {
            // Read rest of file to compute CRC (discard bytes as read).
            if (binFile.length() < (2 * PACKET_SIZE)) {
                Object args[] = {sfwFile.getName()};
                throw new SharedCoreException(LogMessage.M4614, args);
            }
            // These two reads leave the file pointer at byte 256, so the CRC covers only the bytes
            // after both packets.
            binFile.read(packet1);
            binFile.read(packet2);
            calcCRC = calculateCRC(binFile);

            // Collect 'ascii' header line of file.
            for (i = 0; i < LINE_SIZE; i++) {
                // Each byte is cast straight to a char with no charset decoding. Non-ASCII bytes
                // therefore can never match ASCII_LINE.
                line[i] = (char) packet1[i];
            }
        } catch (IOException ioEx) {
            Object args[] = {sfwFile.getAbsolutePath()};
            // I/O failures, including a missing file, report the absolute path under M4613. Format
            // failures report only the file name under M4614.
            throw new SharedCoreException(LogMessage.M4613, args, ioEx);
        }

        // The String is built before the shared buffer is reused for the end line below. new
        // String(char[]) copies the chars, so overwriting the buffer leaves the header unchanged.
        String header = new String(line);
        // Collect 'ascii' end line of first packet.
        i = LINE_SIZE - 1;
        // Copies the last 32 bytes of packet1, indices 96 to 127, back to front into line.
        int j = PACKET_SIZE - 1;
        while (i >= 0) {
            line[i] = (char) packet1[j];
            i--;
            j--;
        }

        String terminator = new String(line);
        // Verify 'ascii' header and end lines.
        if (!(header.equals(ASCII_LINE)) || !(terminator.equals(ASCII_LINE))) {

            // throw an exception to indicate invalid (not update) file.
            Object args[] = {sfwFile.getName()};
            throw new SharedCoreException(LogMessage.M4614, args);
        }

        // Verify that stored CRC matches computed CRC.
        long readCRC = readCRC(packet2);
        // If certified CRC does not match calculated CRC.
        if (readCRC != calcCRC) {

            // throw an exception to indicate invalid (not update) file.
            Object args[] = {sfwFile.getName()};
            throw new SharedCoreException(LogMessage.M4614, args);
        }

    }

    /**
     * Method used to display an <code>SharedCoreException</code> to user (
     * usually due to invalid update file given by user).
     *
     * @param scEx the <code>SharedCoreException</code> holding message to
     * display to user.
     */
    private void showErrorDialog(SharedCoreException scEx) {

        // Format message associated with event log.
        String errMsg = EventLog.formatMessage(scEx.getEventMessage(), scEx.getEventParameters());

        // Display error message to user.
        DialogDescriptor descriptor = new DialogDescriptor(errMsg, ERROR_TITLE);
        descriptor.setMessageType(DialogDescriptor.ERROR_MESSAGE);
        descriptor.setOptions(new String[]{"OK"});
        Dialog dialog = DialogDisplayer.getDefault().createDialog(descriptor);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();
    }

    /**
     * Validates if user has chosen a valid firmware file.
     * 
     * @throws SharedCoreException if file could not be validated successfully
     * because it is not a valid update.
     */
    private void validSelectedFile() throws SharedCoreException {

        File sfwFile = new File(textPatchFile.getText());
        isValidFirmwareFile(sfwFile);
    }

    /**
     * After user has specified a file chooser value, this method enables
     * or disables upload button depending on value of chosen update file.
     *
     * @param showErrors true to show the error dialog when the path is not a valid file
     */
    private void validateForm(boolean showErrors) {

        // Disable upload button...just in case.
        uploadButton.setEnabled(false);

        // Runs on every key release, on Enter and after Browse; only the last two show the error
        // dialog.
        try {
            // If user chose a valid update.
            validSelectedFile();
            uploadButton.setEnabled(true);
        } catch (SharedCoreException scEx) {
            // User specified an invalid file.
            if (showErrors) {
                showErrorDialog(scEx);
            }
        }
    }
    
}
