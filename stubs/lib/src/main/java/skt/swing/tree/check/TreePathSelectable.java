/*
 * Stand-in for the check-box tree library skt.swing.tree.check, which no registry serves:
 * a small working replacement written from this program's calls (SensorSelectorPanel).
 */
package skt.swing.tree.check;

import javax.swing.tree.TreePath;

/**
 * Decides which nodes of a check-box tree can be checked.
 */
public interface TreePathSelectable {

    /**
     * @param path the path of the node
     * @return true if the node can be checked
     */
    boolean isSelectable(TreePath path);
}
