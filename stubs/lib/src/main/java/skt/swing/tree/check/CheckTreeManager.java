/*
 * Stand-in for the check-box tree library skt.swing.tree.check, which no registry serves:
 * a small working replacement written from this program's calls (SensorSelectorPanel).
 */
package skt.swing.tree.check;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Puts a check box before each node of a tree: a click on the check box of a
 * selectable node checks or unchecks it in the manager's selection model.
 */
public class CheckTreeManager extends MouseAdapter implements TreeSelectionListener {

    private final JTree tree;
    private final CheckTreeSelectionModel selectionModel;
    private final TreePathSelectable selectable;
    private final int hotspot = new JCheckBox().getPreferredSize().width;

    /**
     * @param tree the tree to show check boxes in
     * @param dig true if a checked node stands for all nodes below it
     * @param selectable decides which nodes can be checked
     */
    public CheckTreeManager(JTree tree, boolean dig, TreePathSelectable selectable) {
        this.tree = tree;
        this.selectable = selectable;
        this.selectionModel = new CheckTreeSelectionModel(tree.getModel(), dig);
        tree.setCellRenderer(new CheckRenderer(tree.getCellRenderer()));
        tree.addMouseListener(this);
        selectionModel.addTreeSelectionListener(this);
    }

    public CheckTreeSelectionModel getSelectionModel() {
        return selectionModel;
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
        if (path == null) {
            return;
        }
        Rectangle bounds = tree.getPathBounds(path);
        if (bounds == null || evt.getX() > bounds.x + hotspot || !selectable.isSelectable(path)) {
            return;
        }
        if (selectionModel.isChecked(path)) {
            selectionModel.removeSelectionPath(path);
        } else {
            selectionModel.addSelectionPath(path);
        }
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        tree.repaint();
    }

    /** Shows the check box of each node before the tree's own renderer. */
    private final class CheckRenderer extends JPanel implements TreeCellRenderer {

        private static final long serialVersionUID = 1L;
        private final TreeCellRenderer delegate;
        private final JCheckBox checkBox = new JCheckBox();

        CheckRenderer(TreeCellRenderer delegate) {
            super(new BorderLayout());
            this.delegate = delegate;
            setOpaque(false);
            checkBox.setOpaque(false);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component label = delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            TreePath path = tree.getPathForRow(row);
            checkBox.setSelected(path != null && selectionModel.isChecked(path));
            checkBox.setEnabled(path == null || selectable.isSelectable(path));
            removeAll();
            add(checkBox, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
            return this;
        }
    }
}
