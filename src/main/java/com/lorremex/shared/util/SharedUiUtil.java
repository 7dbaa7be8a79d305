package com.lorremex.shared.util;

import com.lorremex.dacnet.util.EventLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

/**
 * Common utility methods used by various UI classes.
 */
public class SharedUiUtil {
    /**
     * Return the GUI appender from the root logger.
     * @return gui appender or null if none were found.
     */
    public static GUIAppender getGUIAppender() {
        GUIAppender guiAppender = null;
        // Only the root logger's appenders are searched, and the first GUIAppender found is
        // returned.
        Enumeration<Appender> appenderEnum = Logger.getRootLogger().getAllAppenders();
        while (appenderEnum.hasMoreElements()) {
            Appender appender = appenderEnum.nextElement();
            if (appender instanceof GUIAppender) {
                guiAppender = (GUIAppender)appender;
                break;
            }
        }
        return guiAppender;
    }
    
    /**
     * Read global message logging parameters from the preferences and update the event log.
     */
    public static void updateLoggingParamsFromPreferences() {
        EventLog eventLog = EventLog.instance();
        Level logLevel = SharedPreferences.getMessageLogLevel();
        eventLog.setLoggerThreshold(logLevel);
        
        boolean showDialog = SharedPreferences.getMessageErrorDialog();
        GUIAppender guiAppender = getGUIAppender();
        if (guiAppender != null) {
            guiAppender.setShowDialog(showDialog);
        }

        String fileType = SharedPreferences.getMessageLogFileType();
        // Any file type other than this class's simple name selects the size-based rolling
        // appender.
        if (fileType.equals(DailyRollingFileAppender.class.getSimpleName())) {
            eventLog.setDailyRollingFileAppender();
        }
        else {
            // Rolling file appender
            int maxSize = SharedPreferences.getMaximumLogFileSize();
            int maxBkup = SharedPreferences.getMaximumLogFileBackup();
            eventLog.setRollingFileAppender(maxSize, maxBkup);
        }
    }
    
    /**
     * Sizes the columns and also pins each column's minimum width to its fitted width.
     */
    public static void setTableColumnSizes(JTable table) {
        setTableColumnSizes(table, true);
    }

    /**
     * This method will set the column width to fit it's cell and header values.
     * It only needs to be called once, when after the table is populated with data.
     * @param table The table to configure.
     * @param setMinSize If true set the minimum column size to the current preferred column size.
     * If false the columns won't strink below the default minimum size but they will still
     * grow with content.
     */
    public static void setTableColumnSizes(JTable table, boolean setMinSize) {
        // Throws ClassCastException if the table uses a column model that is not a
        // DefaultTableColumnModel.
        DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
        for (int colIdx=0; colIdx<table.getColumnCount(); colIdx++) {
            TableColumn col = colModel.getColumn(colIdx);
            
            //Get the header cell renderer and size
            TableCellRenderer renderer = col.getHeaderRenderer();
            if (renderer == null) {
                renderer = table.getTableHeader().getDefaultRenderer();
            }
            // Row -1 asks the renderer for the header cell rather than a data row.
            Component comp = renderer.getTableCellRendererComponent(table, 
                    col.getHeaderValue(), false, false, -1, colIdx);
            int width = comp.getPreferredSize().width;
            
            // Get preferred width of each data cell
            for (int row=0; row<table.getRowCount(); row++) {
                renderer = table.getCellRenderer(row, colIdx);
                comp = renderer.getTableCellRendererComponent(
                    table, table.getValueAt(row,colIdx), false, false, row, colIdx);
                width = Math.max(width, comp.getPreferredSize().width);
            }
            // The width is the widest of the header and all cells. With no rows, it is the header
            // width alone.
            col.setPreferredWidth(width);
            if (setMinSize) {
                col.setMinWidth(width);
            }
        }
    }

    /**
     * Resize and position a dialog based on available screen width.
     * Use 1200 pixels if available, otherwise limit width to 1100 pixels,
     * or to the screen width on screens up to 1024 pixels wide.
     * Keep the current height and center dialog on the screen.
     * 
     * @param dialog The dialog to resize and reposition.
     */
    public static void resizeDialog(Dialog dialog) {
        int narrowWidth = 1100;
        int wideWidth = 1200;
        double smallScreenMax = 1024d;
        double mediumScreenMax = 1152d;
        
        GraphicsEnvironment graphicsEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Maximum window bounds leave out taskbars and docks, so the width is what a window can
        // really use.
        Rectangle bounds = graphicsEnv.getMaximumWindowBounds();
        double maxWidth = bounds.getWidth();

        // Set width depending on available screen space
        int dialogWidth = wideWidth;
        // Example widths: 1024 or less gives the full screen width, 1152 gives 1100, and 1280
        // gives 1200.
        if (maxWidth <= smallScreenMax) {
            dialogWidth = (int) maxWidth;
        }
        else if (maxWidth <= mediumScreenMax) {
            dialogWidth = narrowWidth;
        }
        dialog.setSize(dialogWidth, dialog.getHeight());
        // Must come after setSize so the centering uses the new width.
        dialog.setLocationRelativeTo(null);
    }

    /**
     * Show a modal confirmation dialog with an OK button.
     * @param title Title of the dialog.
     * @param message for the dialog.
     */
    public static void showConfirmInfoDialog(String title, String message) {
        // Queued on the event thread, so this returns at once. Code after the call runs before the
        // user has closed the dialog.
        SwingUtilities.invokeLater(() -> {
            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(message, title,
                    NotifyDescriptor.DEFAULT_OPTION, NotifyDescriptor.INFORMATION_MESSAGE);
            DialogDisplayer.getDefault().notify(nd);
        });
    }
    
    /**
     * Get the timezone to use when the UI displays times.
     * @return UTC if the preference setting has been set otherwise default.
     */
    public static TimeZone getPreferredTimeZone() {
        boolean useUTC = SharedPreferences.getUseUTCPref();
        TimeZone timeZone = (useUTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return timeZone;        
    }
    
    /**
     * Map a light scheme colour to one suitable for the dark scheme.
     * Black becomes white, any other colour is brightened.
     *
     * @param lightColour The colour used in the light scheme.
     * @return Dark scheme colour that matches light scheme colour.
     */
    public static Color getDarkSchemeColour(Color lightColour) {
        Color darkColour;
        // Color.equals also compares alpha, so only fully opaque black becomes white. Brightening
        // pure black leaves it close to black, which is why black gets its own case.
        if (lightColour.equals(Color.BLACK)) {
            darkColour = (Color.WHITE);
        } else {
            darkColour = (lightColour.brighter());
        }
        return darkColour;
    }
}
