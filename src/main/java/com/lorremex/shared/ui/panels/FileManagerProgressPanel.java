/*
 * Wraps a NetBeans ProgressHandle, and at construction its progress bar replaces everything in the
 * given status panel. Callers drive it with start(total), then progress(count), then finish(), and
 * each call passes straight to the handle.
 */
package com.lorremex.shared.ui.panels;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.netbeans.api.progress.ProgressHandle;
import org.netbeans.api.progress.ProgressHandleFactory;

public class FileManagerProgressPanel {
        /**
         * Each panel owns one handle, and its display name is fixed.
         */
        private final ProgressHandle handle = ProgressHandle.createHandle("FileProgress");
        
        public FileManagerProgressPanel(JPanel statusPanel) {
         final JComponent progressBar = ProgressHandleFactory.createProgressComponent(handle);
            // Clears the status panel first so only this bar remains, placed at the bottom of a
            // new BorderLayout.
            statusPanel.removeAll();
            BorderLayout statuslayout = new BorderLayout();
            statusPanel.setLayout(statuslayout);
            statusPanel.add(progressBar, BorderLayout.SOUTH);
            statusPanel.repaint();   
        }
        
        public void finish() {
            handle.finish();
        }

        public void progress(final int currentCount) {
            handle.progress(currentCount);
        }

        public void start(final int totalSize) {
            handle.start(totalSize);
        } 
}
