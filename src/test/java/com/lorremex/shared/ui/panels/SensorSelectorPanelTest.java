/*
 * Loads the example instrument package, shows it in a SensorSelectorPanel, and clicks the check
 * boxes of its tree as a user would, by dispatching mouse events inside the node bounds. Checking
 * the light frame must select every sensor in its sequence map; unchecking the nitrate sensor
 * under it must then leave all the others selected. All Swing work runs on the event thread
 * through invokeAndWait, and afterwards the callback given to initPackageTree must have reported
 * true on its last two calls.
 */
package com.lorremex.shared.ui.panels;

import static org.junit.jupiter.api.Assertions.*;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.shared.util.InstrumentPkgConfig;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * The sensor selection dialog shows the instrument package as a tree with a check box on each node:
 * checking a frame selects all its sensors, and unchecking one of them keeps the others.
 */
class SensorSelectorPanelTest {

    /**
     * The relative path is resolved against the working directory when the class loads, so the
     * test depends on the folder it runs from.
     */
    static final File EXAMPLE_PACKAGE = new File("../stubs/device/data/SUNA1234.xml").getAbsoluteFile();

    /**
     * Expands the parent first because getPathBounds gives null for a row that is not shown; the
     * click lands 4 pixels inside the left edge, halfway down the row, where the test expects the
     * check box, and the tree's own mouse handling must toggle it.
     */
    private static void clickCheckBox(JTree tree, TreePath path) {
        tree.expandPath(path.getParentPath());
        Rectangle bounds = tree.getPathBounds(path);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, bounds.x + 4,
                bounds.y + bounds.height / 2, 1, false));
    }

    /**
     * Matches children by identity of their user object, so the tree nodes must hold the very
     * package objects the test looked up; fails the test when none matches.
     */
    private static TreePath child(TreePath parent, Object userObject) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) parent.getLastPathComponent();
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            if (child.getUserObject() == userObject) {
                return parent.pathByAddingChild(child);
            }
        }
        throw new AssertionError("no node of " + userObject);
    }

    @Test
    void checkingAFrameSelectsItsSensorsAndUncheckingOneKeepsTheOthers() throws Exception {
        InstrumentPackage pkg = InstrumentPkgConfig.getInstance().readPackageFile(EXAMPLE_PACKAGE);
        TelemetryFrameDefn lightFrame = pkg.getInstrument("SUNA1234").getFrameDefn("SATSLF1234");
        Sensor nitrate = lightFrame.getSensorsBySimpleId("NITRATE_UM", true).iterator().next();
        // Filled on the event thread by the panel's callback and read only after invokeAndWait has
        // returned.
        List<Boolean> reported = new ArrayList<>();
        SensorSelectorPanel panel = new SensorSelectorPanel();

        SwingUtilities.invokeAndWait(() -> {
            panel.initPackageTree(pkg, reported::add);
            // The panel's first component is a scroll pane around the tree; this is the only way
            // the test reaches the JTree.
            JTree tree = (JTree) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
            TreePath root = new TreePath(tree.getModel().getRoot());
            TreePath frame = child(child(root, pkg.getInstrument("SUNA1234")), lightFrame);
            clickCheckBox(tree, frame);
            // Compared as sets, so neither the order nor repeats in getSelectedSensors matter.
            assertEquals(new HashSet<>(lightFrame.getSensorSeqenceMap().values()),
                    new HashSet<>(panel.getSelectedSensors(pkg)));

            clickCheckBox(tree, child(frame, nitrate));
            Collection<Sensor> selected = panel.getSelectedSensors(pkg);
            assertFalse(selected.contains(nitrate));
            // One fewer than the frame's sensor count, counted without duplicates: only the
            // nitrate sensor was removed.
            assertEquals(lightFrame.getSensorSeqenceMap().size() - 1, new HashSet<>(selected).size());
        });
        // The last two values must both be true, including the one after unchecking nitrate while
        // other sensors stay selected; earlier values are not checked.
        assertEquals(List.of(true, true), reported.subList(reported.size() - 2, reported.size()));
    }
}
