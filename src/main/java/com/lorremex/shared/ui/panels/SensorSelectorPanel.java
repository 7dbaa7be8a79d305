package com.lorremex.shared.ui.panels;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.shared.listener.SensorSelectorListener;
import com.lorremex.shared.util.SensorLoader;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import skt.swing.tree.check.CheckTreeManager;
import skt.swing.tree.check.CheckTreeSelectionModel;
import skt.swing.tree.check.TreePathSelectable;

/**
 * This panel contains the InstrumentPackage tree.
 */
public class SensorSelectorPanel extends JPanel implements SensorLoader {
    
    private static final long serialVersionUID = -7560390665573923107L;
    /**
     * Sensor IDs the tree builders may show. Null means every usable sensor is shown; it is read
     * only while a tree is being built.
     */
    private Collection< String>     allowedSensors;
    private SensorSelectorListener  listener;
    /**
     * Root of the current tree. Its user object is always the InstrumentPackage, and sensor path
     * searches start here.
     */
    private DefaultMutableTreeNode  packageNode;
    /**
     * Created only by the package/sensor constructor or by an initPackageTree overload. The
     * selection getters and setters need one of those to have run first.
     */
    private CheckTreeManager        checkTreeManager;    

    /** Creates new form SensorSelector */
    public SensorSelectorPanel() {
        // Shows a placeholder tree with no filter and no check manager until an initPackageTree
        // overload is called.
        initComponents();
    }
    
    /**
     * This constructor takes a list of allowed sensors
     * IMPORTANT: This has to be called before calling the initPackageTree or it will
     * have no effect
     *
     * @param allowedSensors A collection of sensor IDs that are allowed to appear in the tree
     */
    public SensorSelectorPanel(final Collection< String> allowedSensors) {
        // Stored before initComponents, so every tree built later is filtered by these IDs.
        this.allowedSensors = allowedSensors;
        initComponents();
    }

    /**
     * This takes the instrument package and shows it in a tree with the given sensor selected
     * @param instrumentPackage
     */
    public SensorSelectorPanel(final InstrumentPackage instrumentPackage, Sensor selectedSensor) {

        // This builds on the tree made by initComponents. No listener is set, so validateForm
        // never notifies anyone for a panel made this way.
        initComponents();
        
        this.packageNode = new DefaultMutableTreeNode(instrumentPackage);
        DefaultTreeModel treeModel = this.createPkgTreeModel(this.packageNode, instrumentPackage);

        pkgTree.setModel(treeModel);

        // Only leaves (sensors, or frames and instruments with no children) can be checked in this
        // view.
        TreePathSelectable selectable = new TreePathSelectable() {
            /**
             * @param path - java.swing.tree.TreePath object associated with current TreePathSelectable.
             * @return true if the last node of the TreePath is a leaf, otherwise false.
             */
            public boolean isSelectable(TreePath path) {
                // path is a sequence of nodes from the root of the tree
                TreeNode node = (TreeNode) path.getLastPathComponent();
                // only if the last node is a leaf
                boolean isLeaf = node.isLeaf();
                return isLeaf;
            }
        };

        // Create the checkTreeManager - this way we can select one of the packages, but leave them all unchecked
        checkTreeManager = new CheckTreeManager(pkgTree, false, selectable) {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    CheckTreeSelectionModel selectionModel = this.getSelectionModel ();
                    
                    // Setting selection paths to an empty array prevents checkboxes from
                    // being checked ...
                    selectionModel.setSelectionPaths(new TreePath [0]);

                    super.mouseClicked(evt);
                }
        };
            
        // The manager must also hear selection changes that do not come from mouse clicks.
        pkgTree.addTreeSelectionListener(this.checkTreeManager);

        CheckTreeSelectionModel selectionModel = this.checkTreeManager.getSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        if (selectedSensor != null) {
            // The lookup is by reference, so this is null when the sensor is filtered out or is
            // not the same instance held by the tree.
            TreePath sensorPath = this.getTreePath(this.pkgTree.getModel(), this.packageNode, selectedSensor);

            selectionModel.addSelectionPath(sensorPath);
            // Collapsing a leaf path makes it viewable, which expands its ancestors and shows the
            // checked sensor.
            this.pkgTree.collapsePath(sensorPath);
        }
    }
        
    /**
     * Any node can be checked here. Checking a package, instrument, frame or group stands for
     * every sensor below it. Every click and every selection change re-reports to the listener.
     */
    private void initCheckTreeManager(JTree pkgTree) {
        TreePathSelectable selectable = new TreePathSelectable() {
            /**
             * @param path - java.swing.tree.TreePath for the node
             * @return true because we will allow any node to be selectable.
             */
            public boolean isSelectable(TreePath path) {
                return true;
            }
        };
        // The boolean differs from the single-selection constructor and must stay true for the
        // multi-check behaviour built here.
        this.checkTreeManager = new CheckTreeManager(pkgTree, true, selectable)
            {

                @Override
                public void mouseClicked(MouseEvent evt) {
                    super.mouseClicked(evt);
                    SensorSelectorPanel.this.validateForm();
                }

                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    super.valueChanged(e);
                    SensorSelectorPanel.this.validateForm();
                }
                
            };
        CheckTreeSelectionModel selectionModel = this.checkTreeManager.getSelectionModel();
        // Lets several unrelated nodes be checked at once.
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }        

    @Override
    public void initPackageTree(InstrumentPackage instrumentPackage, SensorSelectorListener listener) {
       
        this.listener = listener;
        this.packageNode = new DefaultMutableTreeNode(instrumentPackage);
        DefaultTreeModel treeModel = this.createPkgTreeModel(packageNode, instrumentPackage);
        // Each call builds a new tree and a new manager, so nothing from an earlier call is
        // reused.
        this.pkgTree = new JTree();
        this.pkgTree.setModel(treeModel);
        this.jScrollPane1.setViewportView(this.pkgTree);

        this.initCheckTreeManager(pkgTree);
    }

    /**
     * Initializes and displays only the instrument and frame definition that the
     * frame definition passed in belongs to.  The selected sensors will still
     * be available.
     *
     * @param frameDefn The instrument this frame belongs to will be the root of the
     * package tree.
     * @param listener The listener will be notified when a sensor is selected.
     */
    @Override
    public void initPackageTree(TelemetryFrameDefn frameDefn, SensorSelectorListener listener) {
        // The tree starts collapsed unless the caller asks otherwise.
        final boolean expandTree = false;
        
        this.initPackageTree(frameDefn, listener, expandTree);
    }

    public void initPackageTree(TelemetryFrameDefn frameDefn, SensorSelectorListener listener, boolean expandTree) {

        // A frame's parent is its instrument and the instrument's parent is the package. Only this
        // one instrument and frame go under the package node.
        final InstrumentPackage instrumentPackage = frameDefn.getParent().getParent();
        this.listener = listener;
        this.packageNode = new DefaultMutableTreeNode(instrumentPackage);
        DefaultTreeModel treeModel = this.createPkgTreeModel(packageNode, frameDefn);
        this.pkgTree = new JTree();
        this.pkgTree.setModel(treeModel);

        if (expandTree) {
            // The row count is read once, before expanding. Rows revealed by expanding earlier
            // rows are reached only while their index is at most numRows. Index numRows itself may
            // be past the last row, and then it has no path to expand.
            int numRows = this.pkgTree.getRowCount();

            // So that we can see the checkBoxes, we have to expand the tree
            for (int i=0; i <= numRows; i++) {
                this.pkgTree.expandRow(i);
            }
        }

        // The new tree is placed in the viewport only after it has been expanded.
        this.jScrollPane1.setViewportView(pkgTree);
        this.initCheckTreeManager(pkgTree);
    }

    /**
     * This initializes the package tree using the sensor group map.
     *
     * @param instrumentPackage
     * @param instrGroupMap - Verify that instrGroupMap: key = instrument and value = SortedMap<String, groupName>:SensorGroup
     */
    public void initPackageTree(final InstrumentPackage instrumentPackage, final Map<Instrument, SortedMap<String, SensorGroup> > instrGroupMap, final SensorSelectorListener listener) {

        // The tree shows only the instruments in instrGroupMap. The usable and allowed-sensor
        // filters are not applied.
        this.pkgTree = new JTree();
        this.jScrollPane1.setViewportView(pkgTree);

        this.listener = listener;
        this.packageNode = new DefaultMutableTreeNode(instrumentPackage);
        DefaultTreeModel treeModel = this.createPkgTreeModel(packageNode, instrGroupMap);
        this.pkgTree.setModel(treeModel);

        TreePathSelectable selectable = new TreePathSelectable() {
            /**
             * @param path - java.swing.tree.TreePath for the node
             * @return true because we will allow any node to be selectable.
             */
            public boolean isSelectable(TreePath path) {
                return true;
            }
        };

        // Same check behaviour as initCheckTreeManager: any node can be checked, and the listener
        // hears about every change.
        this.checkTreeManager = new CheckTreeManager(this.pkgTree, true, selectable) {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    super.mouseClicked(evt);
                    SensorSelectorPanel.this.validateForm();
                }

                @Override
                public void valueChanged(TreeSelectionEvent e) {
                    super.valueChanged(e);
                    SensorSelectorPanel.this.validateForm();
                }
        };
        CheckTreeSelectionModel selectionModel = checkTreeManager.getSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    }

    /**
     * This method takes a list of sensors that are allowed to appear in the tree, any sensor
     * not in the list is left out of trees built afterwards.
     *
     * @param allowedSensors
     */
    @Override
    public void setAllowedSensors(Collection< String> allowedSensors) {
        // Has no effect on the tree already shown. Call this before an initPackageTree overload.
        this.allowedSensors = allowedSensors;
    }
    
    @Override
    public void setSelectedSensors(Collection< Sensor> selectedSensors) {

        if (selectedSensors != null) {            
            // This overload replaces the current checks. A null collection leaves them as they are
            // and does not notify the listener.
            CheckTreeSelectionModel selectionModel = checkTreeManager.getSelectionModel();

            selectionModel.clearSelection();

            // Have to loop through the sensors and add them one-by-one
            for (Sensor sensor : selectedSensors) {
                // Sensors must be the same instances the tree holds. Any other sensor gives a null
                // path.
                TreePath sensorPath = this.getTreePath(this.pkgTree.getModel(), this.packageNode, sensor);

                selectionModel.addSelectionPath(sensorPath);
                this.pkgTree.collapsePath(sensorPath);
            }
        }
    }

    /**
     * This method automatically check the items in the tree that are in the listed passed in.
     *
     * @param selectedSensors - collection of telemetry-frame-definitions and the sensors in each frame definition
     */
    public void setSelectedSensors(Map< TelemetryFrameDefn, Collection< Sensor> > selectedSensors) {

        if (selectedSensors != null) {

            // Unlike the collection overload, this adds to the existing checks without clearing
            // them first.
            CheckTreeSelectionModel selectionModel = checkTreeManager.getSelectionModel();

            Set<TelemetryFrameDefn> frameDefnSet = selectedSensors.keySet();
            for (TelemetryFrameDefn frameDefn : frameDefnSet) {
                // Each key must map to a non-null collection, because it is iterated directly.
                Collection<Sensor> sensorList =  selectedSensors.get(frameDefn);
                // Have to loop through the sensors and add them one-by-one

                for (Sensor sensor : sensorList) {
                    TreePath sensorPath = this.getTreePath(this.pkgTree.getModel(), this.packageNode, sensor);

                    selectionModel.addSelectionPath(sensorPath);
                    this.pkgTree.collapsePath(sensorPath);
                }
            }
        }
        // Runs even when the map is null, so the listener always gets the current state.
        this.validateForm();
    }
    
    /*******************************************************************************************
     *
     * Private Methods
     *
     ******************************************************************************************/
    private void validateForm() {
        if (this.listener != null) {
            CheckTreeSelectionModel selectionModel = this.checkTreeManager.getSelectionModel();
            this.listener.sensorSelected(this.isSensorSelected(selectionModel));
        }
    }

    /**
     * Collects only direct Sensor children of the group node.
     */
    private void addSensorGroupSensors(DefaultMutableTreeNode groupNode, ArrayList< Sensor> sensorList) {

            DefaultMutableTreeNode childNode;            
            Enumeration<TreeNode> children = groupNode.children();
            
            while (children.hasMoreElements()) {
                childNode = (DefaultMutableTreeNode) children.nextElement();
                if (childNode.getUserObject() instanceof Sensor) {                    
                    Sensor sensor = (Sensor)childNode.getUserObject();
                    sensorList.add(sensor);
                }
            }
    }

    /**
     * Expects frame children to be group nodes or sensor nodes, as createFrameDefinitionTreeNode
     * builds them. Any other user object fails the cast.
     */
    private void addFrameDefnSensors(DefaultMutableTreeNode frameNode, ArrayList< Sensor> sensorList) {

        DefaultMutableTreeNode childNode;
        Enumeration<TreeNode> children = frameNode.children();

        while (children.hasMoreElements()) {                                    
            childNode = (DefaultMutableTreeNode) children.nextElement();
            if (childNode.getUserObject() instanceof SensorGroup) {
                this.addSensorGroupSensors(childNode, sensorList);
            }
            else {
                // Only leaf nodes are sensors.
                Sensor sensor = (Sensor)childNode.getUserObject();
                sensorList.add(sensor);
            }
        }
    }

    /**
     * Treats every child as a frame definition node.
     */
    private void addInstrumentSensors(DefaultMutableTreeNode instrNode, ArrayList< Sensor> sensorList) {
        DefaultMutableTreeNode childNode;
        Enumeration<TreeNode> children = instrNode.children();

        while (children.hasMoreElements()) {
            childNode = (DefaultMutableTreeNode) children.nextElement();
            this.addFrameDefnSensors(childNode, sensorList);
        }
    }
    
    private void addPackageSensors(DefaultMutableTreeNode pkgNode, ArrayList< Sensor> selectedSensors) {

        DefaultMutableTreeNode childNode;
        Enumeration<TreeNode> children = pkgNode.children();

        // Each child node needs to be added
        while (children.hasMoreElements()) {
            childNode = (DefaultMutableTreeNode) children.nextElement();
            this.addInstrumentSensors(childNode, selectedSensors);
        }
    }

    private boolean isSensorSelected(CheckTreeSelectionModel selectionModel) {

        boolean sensorSelected = false;

        if (selectionModel != null) {
            TreePath[] selectPaths = selectionModel.getSelectionPaths();
            // Null paths mean nothing is checked. Any checked path counts, even a package,
            // instrument or group node with no sensors below it.
            sensorSelected = selectPaths != null;
        }
        
        return sensorSelected;
    }

    /**
     * Reads sensors from sensorGroupMap and the user objects, not from the tree's children.
     * Results are keyed by sensor ID, so a repeated ID keeps the last sensor put. A checked
     * package selects every sensor in the map without comparing instruments.
     */
    public HashMap<String, Sensor> getSelectedSensors(final Instrument instrument, final SortedMap<String, SensorGroup> sensorGroupMap) {
            
        HashMap< String, Sensor> selectedSensors = new HashMap< String, Sensor>();
        
        CheckTreeSelectionModel selectionModel = checkTreeManager.getSelectionModel();
        
        TreePath selectPaths[] = selectionModel.getSelectionPaths();

        DefaultMutableTreeNode pathNode;

        if (selectPaths == null) {
            return selectedSensors;
        }

        for (TreePath selectPath : selectPaths) {
            pathNode = (DefaultMutableTreeNode) selectPath.getLastPathComponent();
            if (pathNode.getUserObject() instanceof InstrumentPackage) {
                // We are using all of the sensors
                for (SensorGroup sensorGroup : sensorGroupMap.values()) {
                    for (Sensor sensor : sensorGroup.getSensorSequenceMap().values()) {
                        selectedSensors.put(sensor.getSensorId(), sensor);
                    }
                }
            }

            // Test to see if it is a instrument
            else if (pathNode.getUserObject() instanceof Instrument) {

                final Instrument instrumentObj = (Instrument)pathNode.getUserObject();

                // Check to see if they selected the correct instrument
                if (instrument.equals(instrumentObj)) {

                    // We are using all of the sensors
                    for (SensorGroup sensorGroup : sensorGroupMap.values()) {
                        for (Sensor sensor : sensorGroup.getSensorSequenceMap().values()) {
                            selectedSensors.put(sensor.getSensorId(), sensor);
                        }
                    }
                }
            }

            // Test to see if it is a sensorGroup
            else if (pathNode.getUserObject() instanceof SensorGroup) {
                final SensorGroup group = (SensorGroup)pathNode.getUserObject();
                // A group's parent is its frame definition and the frame's parent is the
                // instrument. Groups of other instruments are ignored.
                if (instrument.equals(group.getParent().getParent())) {
                    for (Sensor select : group.getSensors()) {
                        selectedSensors.put(select.getSensorId(), select);
                    }
                }
            }

            // Test to see if it is a sensor
            else if (pathNode.getUserObject() instanceof Sensor) {
                final Sensor sensor = (Sensor)pathNode.getUserObject();
                // Get it associated with the correct instrument
                if (instrument.equals(sensor.getParent().getParent().getParent())) {
                    selectedSensors.put(sensor.getSensorId(), sensor);
                }
            }
        }

        return selectedSensors;
    }

    /**
     * This method will return a list of the selected sensors in the instrument package.
     *
     * @param instrPackage
     * 
     * @return Collection< Sensor>
     */
    @Override
    public Collection< Sensor> getSelectedSensors(final InstrumentPackage instrPackage) {

        // The result has no duplicates removed. A sensor reached through two checked paths is
        // listed twice.
        Collection< Sensor> selectedSensors = new ArrayList< Sensor>();

        CheckTreeSelectionModel selectionModel = this.checkTreeManager.getSelectionModel();

        TreePath selectPaths[] = selectionModel.getSelectionPaths();

        if (selectPaths == null) {
            return selectedSensors;
        }

        selectedSensors = this.getSelectedSensors(selectPaths);

        return selectedSensors;
    }

    private Collection< Sensor> getSelectedSensors(TreePath selectPaths[]) {

        ArrayList<Sensor> selectedSensors = new ArrayList<Sensor>();
        DefaultMutableTreeNode pathNode;

        for (TreePath selectPath : selectPaths) {
            pathNode = (DefaultMutableTreeNode) selectPath.getLastPathComponent();

            // Test to see if it is a package
            if (pathNode.getUserObject() instanceof InstrumentPackage) {
                this.addPackageSensors(pathNode, selectedSensors);
            }

            // Test to see if it is a instrument
            else if (pathNode.getUserObject() instanceof Instrument) {
                this.addInstrumentSensors(pathNode, selectedSensors);
            }

            // Test to see if it is a frame definition
            else if (pathNode.getUserObject() instanceof TelemetryFrameDefn) {
                this.addFrameDefnSensors(pathNode, selectedSensors);
            }

            // Test to see if it is a sensor group
            else if (pathNode.getUserObject() instanceof SensorGroup) {
                this.addSensorGroupSensors(pathNode, selectedSensors);
            }

            // Test to see if it is a sensor
            else if (pathNode.getUserObject() instanceof Sensor) {
                final Sensor sensor = (Sensor)pathNode.getUserObject();
                selectedSensors.add(sensor);
            }
        }

        return selectedSensors;

    }

    /**
     * Looks only at the first selection path. Returns null when nothing is checked or the node is
     * not a sensor.
     */
    public Sensor getSelectedSensor() {

        Sensor selectedSensor = null;

        CheckTreeSelectionModel selectionModel = this.checkTreeManager.getSelectionModel();

        TreePath selectPath = selectionModel.getSelectionPath();

        // Nothing is selected
        if (selectPath == null) {
            return selectedSensor;
        }

        DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode) selectPath.getLastPathComponent();

        if (pathNode.getUserObject() instanceof Sensor) {

            selectedSensor = (Sensor)pathNode.getUserObject();
        }

        return selectedSensor;
    }

    /**
     * Depth-first search that returns the path of the first leaf holding this exact Sensor
     * instance, or null if there is none.
     */
    private TreePath getTreePath(TreeModel model, DefaultMutableTreeNode treeNode, Sensor sensor) {

        TreePath sensorPath = null;
        int count = model.getChildCount(treeNode);

        for (int i = 0; i < count; i++) {
            final DefaultMutableTreeNode child = (DefaultMutableTreeNode) model.getChild(treeNode, i);

            if (model.isLeaf(child)) {
                if (child.getUserObject() instanceof Sensor) {

                    final Sensor userObject = (Sensor)child.getUserObject();

                    // Compare by reference
                    if (userObject == sensor) {
                        sensorPath = new TreePath(child.getPath());
                    }
                }
            }
            else {
                // A non-null result from a subtree ends the loop below. A null result lets the
                // search go on to the next sibling.
                sensorPath = this.getTreePath(model, child, sensor);
            }

            if (sensorPath != null) {
                break;
            }
        }

        return sensorPath;
    }// end getTreePath    

    /**
     * Single-sensor groups are flattened into the frame node. Only usable sensors are added, and
     * only allowed ones when a filter is set. The frame node is returned even when it ends up
     * empty.
     */
    private DefaultMutableTreeNode createFrameDefinitionTreeNode(TelemetryFrameDefn frameDefn) {
        DefaultMutableTreeNode frameNode = new DefaultMutableTreeNode(frameDefn);
        Map<Integer, Group> groupMap = frameDefn.getSensorGroupSequenceMap();
        for (Group sensorGroup : groupMap.values()) {

            // The lone sensor is still skipped if it is unusable or filtered out. Groups with zero
            // sensors fall through to the else branch and are dropped there.
            if (sensorGroup.getSensors().size() == 1) {
                // In this case, just have to add all of the sensors that are in here
                for (Sensor sensor : sensorGroup.getSensors()) {

                    if (sensor.getIsUseable()) {
                        if (this.allowedSensors == null) {
                            DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
                            frameNode.add(sensorNode);
                        }
                        else if (this.allowedSensors.contains(sensor.getSensorId())) {
                            DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
                            frameNode.add(sensorNode);
                        }
                    }

                }
            }
            else {
                DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(sensorGroup);

                for (Sensor sensor : sensorGroup.getSensors()) {

                    if (sensor.getIsUseable()) {
                        if (this.allowedSensors == null) {
                            DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
                            groupNode.add(sensorNode);
                        }
                        else if (this.allowedSensors.contains(sensor.getSensorId())) {
                            DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
                            groupNode.add(sensorNode);
                        }
                    }
                }

                // Groups without any shown sensors are left out
                if (groupNode.getChildCount() > 0) {
                    frameNode.add(groupNode);
                }

            }
        }

        return frameNode;
    }

    /**
     * This is the method for creating an instrument package tree model.  Every instrument
     * of the package except file headers is added below the package node, with its frame
     * definitions below it.
     *
     * @param packageNode - this is the root tree node for the package
     * @param instrumentPackage - this is the package whose instruments are added
     */
    private DefaultTreeModel createPkgTreeModel(DefaultMutableTreeNode packageNode, InstrumentPackage instrumentPackage) {

        for (Instrument instrument : instrumentPackage.getInstruments()) {
            // Instruments of type FILE-HEADER never appear in the tree. Every other instrument
            // gets a node, even one with no frames.
            if ("FILE-HEADER".equals(instrument.getInstrumentType())) {
                continue;
            }
            DefaultMutableTreeNode instrumentNode = new DefaultMutableTreeNode(instrument);

            packageNode.add(instrumentNode);

            for (TelemetryFrameDefn frameDefn : instrument.getFrameDefns()) {
                DefaultMutableTreeNode frameNode = this.createFrameDefinitionTreeNode(frameDefn);
                instrumentNode.add(frameNode);
            }
        }

        DefaultTreeModel treeModel = new DefaultTreeModel(packageNode);
        return treeModel;
    }

    /**
     * This is the method for creating an instrument package tree model.  It will be a sub-tree of the instrument
     * it is associated with and then the instrument-package it is associated with.
     * 
     * This is a linked list from the current frame definition up to the package.
     *
     * @param packageNode - this is the root tree node for the package
     * @param frameDefn - this is the subnode for the instrument
    */
    private DefaultTreeModel createPkgTreeModel(DefaultMutableTreeNode packageNode, TelemetryFrameDefn frameDefn) {

        // Sibling frames and other instruments of the package are left out.
        Instrument instrument = frameDefn.getParent();
        DefaultMutableTreeNode instrumentNode = new DefaultMutableTreeNode(instrument);

        packageNode.add(instrumentNode);
        DefaultMutableTreeNode frameNode = this.createFrameDefinitionTreeNode(frameDefn);
        instrumentNode.add(frameNode);

        DefaultTreeModel treeModel = new DefaultTreeModel(packageNode);
        return treeModel;
    }

    // Verify that instrGroupMap: key = instrument and value = SortedMap<String, groupName>:SensorGroup
    private DefaultTreeModel createPkgTreeModel(DefaultMutableTreeNode packageNode, final Map<Instrument, SortedMap<String, SensorGroup> > instrGroupMap) {

        // Instrument order follows the map's iteration. Within an instrument, groups follow the
        // SortedMap's key order.
        for (Instrument instrument : instrGroupMap.keySet()) {
            DefaultMutableTreeNode instrumentNode = new DefaultMutableTreeNode(instrument);

            packageNode.add(instrumentNode);

            SortedMap<String, SensorGroup> sensorGroupMap = instrGroupMap.get(instrument);
            for (Group sensorGroup : sensorGroupMap.values()) {
                // Single-sensor groups hang their sensor directly under the instrument. Larger
                // groups keep a group node, even when empty.
                if (sensorGroup.getSensors().size() == 1) {
                    for (Sensor sensor : sensorGroup.getSensors()) {
                        // Single sensor groups are added directly to the instrument
                        DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
                        instrumentNode.add(sensorNode);
                    }
                }
                else {
                    DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(sensorGroup);
                    instrumentNode.add(groupNode);

                    for (Sensor sensor : sensorGroup.getSensors()) {
                        DefaultMutableTreeNode sensorNode = new DefaultMutableTreeNode(sensor);
                        groupNode.add(sensorNode);
                    }
                }
            }
        }

        DefaultTreeModel treeModel = new DefaultTreeModel(packageNode);
        return treeModel;
    }

    private void initComponents() {

        this.jScrollPane1 = new JScrollPane();
        this.pkgTree = new JTree();
        
        // Placeholder root shown until an initPackageTree overload or the package constructor sets
        // a real model.
        DefaultMutableTreeNode treeNode1 = new DefaultMutableTreeNode("Instrument Package");
        this.pkgTree.setModel(new DefaultTreeModel(treeNode1));
        this.jScrollPane1.setViewportView(pkgTree);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane starts at a preferred width of 309 and can stretch without limit.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(jScrollPane1));
    }
    
    // Variables declaration
    private JScrollPane jScrollPane1;
    private JTree pkgTree;
    // End of variables declaration

}// end SensorSelectorPanel
