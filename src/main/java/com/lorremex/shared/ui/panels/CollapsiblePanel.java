package com.lorremex.shared.ui.panels;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a simple, collapsible panel in which the contents can be hidden.
 * 
 */
public final class CollapsiblePanel extends JPanel
{
    private static final long serialVersionUID = -6900982697342970317L;

    /* ---------------------------------------------------------------------- *
     * Constants
     * ---------------------------------------------------------------------- */
    private static final int HEIGHT_PADDING = 10;

    /* ---------------------------------------------------------------------- *
     * Private vars
     * ---------------------------------------------------------------------- */
    private Icon iconClosed = new ImageIcon(getClass().getResource(
        "/com/lorremex/shared/ui/icons/collapse.jpg"));
    /**
     * iconOpen is shown while the panel is collapsed and iconClosed while it is expanded (see
     * HeaderPanel.repaintUI). If either resource is missing, getResource returns null and building
     * the ImageIcon throws, so no panel can be constructed.
     */
    private Icon iconOpen = new ImageIcon(getClass().getResource(
        "/com/lorremex/shared/ui/icons/expand.jpg"));

    private ToggleEventListener toggleEventListener;
    private GridBagConstraints gbCon;
    private LayoutManager layout;
    private HeaderPanel headerPanel;
    private JPanel contentPanel = null;
    private String labelText = null;

    /**
     * Panels start collapsed. setContentPanel applies this flag, so a replacement content panel
     * takes on the current state.
     */
    private boolean expanded = false;

    /**
     * Constructor.
     */
    public CollapsiblePanel()
    {
        // Passes an empty JPanel, so contentPanel is non-null from construction on. The other
        // constructor also needs a non-null panel, because setContentPanel dereferences it.
        this(new JPanel());
    }

    /**
     * Constructor.
     * 
     * @param contentPanel
     *            The JPanel component to be collapsed or expanded
     */
    public CollapsiblePanel(final JPanel contentPanel)
    {
        layout = new GridBagLayout();
        super.setLayout(layout);

        // One constraints object is shared by the header and content rows. GridBagLayout copies
        // the constraints on add, so later changes to gridy do not move the header.
        gbCon = new GridBagConstraints();
        gbCon.fill = GridBagConstraints.HORIZONTAL;
        gbCon.anchor = GridBagConstraints.LINE_START;
        gbCon.insets = new Insets(0, 4, 0, 4);
        gbCon.weightx = 1.0f;
        gbCon.weighty = 1.0f;
        // The header sits in column 1, row 0, and the content goes in row 1 of the same column.
        // Horizontal fill with weightx 1.0 stretches both rows to the full width.
        gbCon.gridx = 1;
        gbCon.gridy = 0;

        headerPanel = new HeaderPanel();
        // The header listens to its own mouse events, so a click anywhere in the header strip
        // toggles the panel.
        headerPanel.addMouseListener(headerPanel);
        super.add(headerPanel, gbCon);

        setContentPanel(contentPanel);
    }

    /**
     * Sets the content panel which is displayed when the parent panel is
     * expanded.
     * 
     * @param contentPanel
     *            The new JPanel to be placed in this container
     */
    public void setContentPanel(final JPanel contentPanel)
    {
        // Only one content panel may occupy row 1, so the previous one is removed before the new
        // one is added.
        if (this.contentPanel != null)
            remove(this.contentPanel);

        // Change gridx, gridy values to specify content panel's position
        // in the layout
        gbCon.gridx = 1;
        gbCon.gridy = 1;

        // ---------- Add contentPanel to CollapsiblePanel ----------
        add(contentPanel, gbCon);
        this.contentPanel = contentPanel;
        // The new content follows the current expanded state rather than always being shown.
        this.contentPanel.setVisible(expanded);
        this.contentPanel.validate();
    }

    /**
     * Returns the content panel within this CollapsiblePanel.
     * 
     * @return The JPanel contained in this collapsible panel.
     */
    public JPanel getContentPanel()
    {
        return contentPanel;
    }

    /**
     * Returns the text label shown in the header of this panel.
     * 
     * @return The text label shown in the header of this panel.
     */
    public String getLabelText()
    {
        return labelText;
    }

    /**
     * Sets the text label shown in the header of this panel.
     * 
     * @param labelText
     *            The text label shown in the header of this panel
     */
    public void setLabelText(final String labelText)
    {
        this.labelText = labelText;

        headerPanel.updateLabelText();
    }

    /**
     * Returns the icon shown in the group layout while this panel is expanded.
     * 
     * @return The icon shown in the group layout while this panel is expanded.
     */
    public Icon getIconClosed()
    {
        return iconClosed;
    }

    /**
     * Sets the icon shown in the group layout while this panel is expanded.
     * 
     * @param iconClosed
     *            The icon shown in the group layout while this panel is
     *            expanded.
     */
    public void setIconClosed(final Icon iconClosed)
    {
        // Only the field changes here. The header picks up the new icon the next time repaintUI
        // runs, which is on a click.
        this.iconClosed = iconClosed;
    }

    /**
     * Returns the icon shown in the group layout while this panel is collapsed.
     * 
     * @return The icon shown in the group layout while this panel is collapsed.
     */
    public Icon getIconOpen()
    {
        return iconOpen;
    }

    /**
     * Sets the icon shown in the group layout while this panel is collapsed.
     * 
     * @param iconOpen
     *            The icon shown in the group layout while this panel is
     *            collapsed.
     */
    public void setIconOpen(final Icon iconOpen)
    {
        this.iconOpen = iconOpen;
    }

    /**
     * Sets the event listener to fire when this collapsible panel is toggled.
     * 
     * @param eventListener
     *            The object to fire an event to when this panel is toggled
     */
    public void setToggleEventListener(final ToggleEventListener eventListener)
    {
        this.toggleEventListener = eventListener;
    }

    /*
     * Called when the user toggles the panel to expand or collapse.
     */
    public void toggleSelection()
    {
        // The state changes before the listener fires, so the listener reads the new isExpanded
        // value.
        final boolean selection = !expanded;
        setExpanded(selection);
        fireToggleEvent();
    }

    /*
     * (non-Javadoc)
     * @see java.awt.Component#getHeight()
     */
    @Override
    public int getHeight()
    {
        // The height is computed rather than the laid-out value: header height plus 10 px, plus
        // the content's preferred height only while expanded. For example, a 30 px header and 120
        // px content give 40 collapsed and 160 expanded.
        int height = headerPanel.getHeight() + HEIGHT_PADDING;

        if (isExpanded())
            height += contentPanel.getPreferredSize().height;

        return height;
    }

    public boolean isExpanded()
    {
        return expanded;
    }

    /**
     * Sets the state of whether this panel is expanded or collapsed.
     * 
     * @param selected
     *            <code>true</code> if this panel is expanded and displaying its
     *            content panel; <code>false</code> if this panel is collapsed.
     */
    private void setExpanded(final boolean selected)
    {
        expanded = selected;

        if (!selected)
            getContentPanel().setVisible(false);
        else
            getContentPanel().setVisible(true);

        // validate re-lays out the grid so that row 1 gives or takes back its space.
        validate();
        headerPanel.repaint();
    }

    /**
     * Fires a toggle event through the listener (if registered). If there is no
     * listener registered with this object, this method does nothing.
     */
    private void fireToggleEvent()
    {
        // Without a registered listener a toggle only changes local state.
        if (toggleEventListener != null)
            toggleEventListener.togggleEvent();
    }

    // ---------------------------------------------------------------------------
    // HeaderPanel class
    //
    // This inner class defines the JPanel used by the CollapsiblePanel class
    // in order to display the expand/collapse icon and response to mouse
    // events.
    // ---------------------------------------------------------------------------
    private class HeaderPanel extends JPanel implements MouseListener
    {
        private static final long serialVersionUID = 575826114046119933L;

        private JLabel headerLabel; // Displays the panel-header icon

        public HeaderPanel()
        {
            super.setLayout(new FlowLayout(FlowLayout.LEFT));
            // Non-opaque, so the enclosing panel's background shows behind the icon and text.
            super.setOpaque(false);

            // Create label
            headerLabel = new JLabel();
            super.add(headerLabel);

            // Update icon
            repaintUI();
        }

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
         */
        public void mouseClicked(final MouseEvent e)
        {
            // Toggling first lets repaintUI read the new expanded state and choose the matching
            // icon.
            toggleSelection();
            repaintUI();
        }

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
         */
        public void mouseEntered(final MouseEvent e)
        {
        }

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
         */
        public void mouseExited(final MouseEvent e)
        {
        }

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
         */
        public void mousePressed(final MouseEvent e)
        {
        }

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
         */
        public void mouseReleased(final MouseEvent e)
        {
        }

        /**
         * Updates the header panel's UI.
         */
        private void repaintUI()
        {
            // Display the selected image
            if (!isExpanded())
                headerLabel.setIcon(iconOpen);
            else
                headerLabel.setIcon(iconClosed);

            repaint();
        }

        /**
         * Updates the text label of this panel.
         */
        private void updateLabelText()
        {
            headerLabel.setText(labelText);

            repaint();
        }
    }
}
