/*
 * Lets the user attach instrument package files to serial ports and read the result back as a list
 * of AttachedPackage objects. The constructor loads existing attachments into an
 * AttachPackageTable. The Add button reads a chosen XML package file into a new row, and the
 * Delete button removes the selected row. All row data and serial sources live in the table, which
 * this panel only drives. The serial source map must reach the table before any row is added,
 * because each row's port list is built from the map's keys when the row is created.
 */
package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.RxtxSerialSource;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

import org.openide.util.NbBundle;

/**
 * Panel for managing attached instrument packages
 *
 *
 */
public class AttachPackageManagerPanel extends javax.swing.JPanel {

    private static final long serialVersionUID = 6304524096945239311L;
    /**
     * Kept for the panel's life, so each Add opens in the folder of the last chosen file.
     */
    private JFileChooser packageChooser;
    private JButton addButton;
    private JButton deleteButton;
    private JScrollPane jScrollPane1;
    private AttachPackageTable attachPackageTable;

    /**
     * Creates new form AttachPackageManagerPanel
     *
     * @param attachedPackages list of attached packages
     * @param serialSourceMap map of serial sources by port name
     */
    public AttachPackageManagerPanel(List<AttachedPackage> attachedPackages, SortedMap<String, RxtxSerialSource> serialSourceMap) {
        // Creates the table before anything below uses it; the source map is set next and only
        // then are rows added, so every row's port combo lists the current port names.
        initComponents();
        attachPackageTable.setSerialSourceMap(serialSourceMap);
        for (AttachedPackage attached : attachedPackages) {
            InstrumentPackage instrPackage = attached.getInstrumentPackage();
            File packageFile = attached.getPackageFile();
            boolean enabled = attached.getEnabled();

            // The returned index is the new last row, which the two calls below use to restore the
            // saved port and baud rate. The check box gets the saved enabled state through
            // setSelected, which fires no action event, so no port is opened here.
            int row = attachPackageTable.addInstrumentPackage(
                    instrPackage, packageFile, enabled);

            attachPackageTable.selectSerialPortName(
                    attached.getPortName(), row);
            attachPackageTable.selectSerialBaudRate(
                    attached.getBaudRate(), row);
        }
    }

    /**
     * Get list of attached packages
     *
     * @return list of attached packages
     */
    public List<AttachedPackage> getAttachedPackages() {
        // Rows are read in table order and rows with no serial port are left out.
        List<AttachedPackage> attachedPackages = new ArrayList<>();
        for (int row = 0; row < attachPackageTable.getRowCount(); row++) {
            AttachedPackage attachedPackage = attachPackageTable.getAttachedPackage(row);
            if (attachedPackage != null) {
                attachedPackages.add(attachedPackage);
            }
        }
        return attachedPackages;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        packageChooser = new JFileChooser();
        addButton = new JButton();
        deleteButton = new JButton();
        jScrollPane1 = new JScrollPane();
        attachPackageTable = new AttachPackageTable();

        // The open dialog offers only XML files by default.
        packageChooser.setFileFilter(new ExtensionFileFormat("XML", "XML File"));

        addButton.setText(NbBundle.getMessage(AttachPackageManagerPanel.class, "AttachPackageManagerPanel.addButton.text")); // NOI18N
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        deleteButton.setText(NbBundle.getMessage(AttachPackageManagerPanel.class, "AttachPackageManagerPanel.deleteButton.text")); // NOI18N
        // Starts disabled because no row is selected yet; updateButtons turns it on once a row is
        // selected.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        // Selection can change by mouse or by keyboard, so both listeners refresh the Delete
        // button.
        attachPackageTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                attachPackageTableMouseClicked(evt);
            }
        });
        attachPackageTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                attachPackageTableKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(attachPackageTable);

        // Places the 452-pixel-wide, 126-pixel-high table above the Add and Delete buttons, which
        // sit side by side on one baseline.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(addButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteButton))
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 452, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 126, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(addButton)
                .addComponent(deleteButton))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
    }// </editor-fold>//GEN-END:initComponents

    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed

        packageChooser.setDialogTitle("Select Instrument Package File");
        int returnValue = packageChooser.showOpenDialog(this);

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            File packageFile = packageChooser.getSelectedFile();
            // Remembers the folder, so the next Add starts there.
            packageChooser.setCurrentDirectory(packageFile.getParentFile());

            try {
                InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
                InstrumentPackage instrPackage = pkgConfig.readPackageFile(packageFile, true);
                // New rows start unchecked, so their port and baud rate cells stay editable until
                // the user enables the row. A package file that fails to read raises
                // SharedCoreException before this line, so no row is added.
                attachPackageTable.addInstrumentPackage(instrPackage, packageFile, false);

            } catch (SharedCoreException oops) {
            }
        }
    }//GEN-LAST:event_addButtonActionPerformed

    private void deleteButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed

        // getSelectedRow gives -1 when nothing is selected. The table's delete closes the row's
        // port if it is open and moves the later rows up by one.
        int currentRow = attachPackageTable.getSelectedRow();
        if (currentRow != -1) {
            attachPackageTable.deleteInstrumentPackage(currentRow);
        }
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void attachPackageTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_attachPackageTableMouseClicked
        updateButtons();
    }//GEN-LAST:event_attachPackageTableMouseClicked

    private void attachPackageTableKeyReleased(KeyEvent evt) {//GEN-FIRST:event_attachPackageTableKeyReleased
        updateButtons();
    }//GEN-LAST:event_attachPackageTableKeyReleased

    /** Update state of buttons based on table selection */
    private void updateButtons() {
        // Runs after each click or key release on the table, so the button follows the current
        // selection instead of being set only once.
        int selectedRow = attachPackageTable.getSelectedRow();
        if (selectedRow != -1) {
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setEnabled(false);
        }
    }
}
