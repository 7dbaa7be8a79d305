/*
 * Stand-in for the check-box tree library skt.swing.tree.check, which no registry serves:
 * a small working replacement written from this program's calls (SensorSelectorPanel).
 */
package skt.swing.tree.check;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The checked paths of a check-box tree. With <code>dig</code> a checked path
 * stands for the whole subtree below it: checking a node drops its checked
 * descendants, a node whose children are all checked is checked in their
 * place, and unchecking a node below a checked one checks its siblings instead.
 * <code>getSelectionPaths()</code> is null when nothing is checked.
 */
public class CheckTreeSelectionModel extends DefaultTreeSelectionModel {

    private static final long serialVersionUID = 1L;

    private final TreeModel model;
    private final boolean dig;

    public CheckTreeSelectionModel(TreeModel model, boolean dig) {
        this.model = model;
        this.dig = dig;
    }

    /**
     * @return true if the path is checked, or with dig one of its ancestors
     */
    public boolean isChecked(TreePath path) {
        for (TreePath p = path; p != null; p = dig ? p.getParentPath() : null) {
            if (isPathSelected(p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addSelectionPaths(TreePath[] paths) {
        if (!dig) {
            super.addSelectionPaths(paths);
            return;
        }
        for (TreePath path : paths) {
            if (path == null || isChecked(path)) {
                continue;
            }
            removeDescendants(path);
            TreePath parent = path.getParentPath();
            // a node whose other children are all checked is checked in their place
            while (parent != null && allOtherChildrenChecked(parent, path)) {
                removeDescendants(parent);
                path = parent;
                parent = path.getParentPath();
            }
            super.addSelectionPaths(new TreePath[] { path });
        }
    }

    @Override
    public void removeSelectionPaths(TreePath[] paths) {
        if (!dig) {
            super.removeSelectionPaths(paths);
            return;
        }
        for (TreePath path : paths) {
            if (path == null || !isChecked(path)) {
                continue;
            }
            TreePath checked = path;
            while (!isPathSelected(checked)) {
                checked = checked.getParentPath();
            }
            super.removeSelectionPaths(new TreePath[] { checked });
            // the checked ancestor is split into its children, down to the path
            for (TreePath node = path; !node.equals(checked); node = node.getParentPath()) {
                TreePath parent = node.getParentPath();
                for (int i = 0; i < model.getChildCount(parent.getLastPathComponent()); i++) {
                    Object child = model.getChild(parent.getLastPathComponent(), i);
                    if (child != node.getLastPathComponent()) {
                        super.addSelectionPaths(new TreePath[] { parent.pathByAddingChild(child) });
                    }
                }
            }
        }
    }

    private void removeDescendants(TreePath path) {
        TreePath[] selected = getSelectionPaths();
        if (selected == null) {
            return;
        }
        List<TreePath> below = new ArrayList<>();
        for (TreePath p : selected) {
            if (path.isDescendant(p) && !path.equals(p)) {
                below.add(p);
            }
        }
        super.removeSelectionPaths(below.toArray(new TreePath[0]));
    }

    private boolean allOtherChildrenChecked(TreePath parent, TreePath path) {
        Object node = parent.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            if (child != path.getLastPathComponent() && !isPathSelected(parent.pathByAddingChild(child))) {
                return false;
            }
        }
        return true;
    }
}
