package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.table.TableModel;

/**
 * This class maintains table model for frame stats.
 */
public class DataAcquisitionsStats {

    /**
     * Keyed by table row index. lookupMap maps a frame identifier to that row.
     */
    private SortedMap<Integer, FrameStats> frameStatsMap;
    private Map<String, Integer> lookupMap;
    private FrameStatsTableModel tableModel;
    private long totalLostBytes;
    private long totalGoodFrames;
    private long totalBadFrames;
    private long totalRecoveredFrames;

    /**
     * @param instrPkg Instrument Package
     */
    public DataAcquisitionsStats(InstrumentPackage instrPkg) {
        this(instrPkg, null);
    }

    /**
     *
     * @param instrPkg Instrument Package
     * @param frameIDs Frame Identifiers to restrict the table modelling to; if
     * null, all frames except file headers are used
     */
    public DataAcquisitionsStats(InstrumentPackage instrPkg, List<String> frameIDs) {
        lookupMap = new HashMap<>();
        frameStatsMap = new TreeMap<>();
        if (frameIDs == null) {
            // grab all the frames available and create stats for the same
            updateFrameMap(instrPkg);
        } else {
            for (String identifier : frameIDs) {
                TelemetryFrameDefn frameDefn = instrPkg.getTelemetryFrameDefn(identifier);
                if (frameDefn != null) {
                    // indexOf returns the first match, so a repeated ID maps to one row. Unknown
                    // IDs leave gaps: for ["A","X","B"] with X undefined, the rows are 0 and 2.
                    int index = frameIDs.indexOf(identifier);
                    // add Frame stats data
                    FrameStats frameStat = new FrameStats(frameDefn, index);
                    lookupMap.put(frameDefn.getIdentifier(), index);
                    frameStatsMap.put(index, frameStat);
                }
            }
        }
        // create table model
        tableModel = new FrameStatsTableModel(frameStatsMap);
    }

    /**
     * Given an instrument package, this method will add its frames to the
     * lookupMap and frameStatsMap.
     *
     * @param instrPkg the instrument package from which frame stats should be
     * generated.
     */
    private void updateFrameMap(InstrumentPackage instrPkg) {
        // New rows continue after the existing ones. With 3 rows present, the first new frame gets
        // row 3. A frame identifier already known is remapped to its new row, so the old row stops
        // being updated.
        int index = frameStatsMap.size();
        for (TelemetryFrameDefn frameDefn : instrPkg.getTelemetryFrameDefns()) {
            if (!frameDefn.getFrameType().equals("FILE-HEADER")) {
                FrameStats frameStat = new FrameStats(frameDefn, index);
                lookupMap.put(frameDefn.getIdentifier(), index);
                frameStatsMap.put(index, frameStat);
                index += 1;
            }
        }
    }

    /**
     * Given an instrument package, this method will add its frames to the
     * lookupMap and frameStatsMap.
     *
     * @param instrPkg the instrument package from which frame stats should be
     * generated.
     */
    public void addInstrumentPackage(InstrumentPackage instrPkg) {
        updateFrameMap(instrPkg);
        // create table model
        tableModel = new FrameStatsTableModel(frameStatsMap);
    }

    /**
     * Resets all the stats.
     */
    public void reset() {
        totalGoodFrames = 0;
        totalBadFrames = 0;
        totalRecoveredFrames = 0;
        totalLostBytes = 0;
        for (FrameStats frameStats : frameStatsMap.values()) {
            frameStats.reset();
        }
    }

    /**
     * Clears only the rows of this package's frames. The overall totals are kept.
     */
    public void reset(InstrumentPackage instrPkg) {
        for (TelemetryFrameDefn frameDefn : instrPkg.getTelemetryFrameDefns()) {
            String id = frameDefn.getIdentifier();
            if (lookupMap.containsKey(id)) {
                int index = lookupMap.get(id);
                FrameStats frameStats = frameStatsMap.get(index);
                if (frameStats != null) {
                    frameStats.reset();
                }
            }
        }
    }

    public TableModel getTableModel() {
        return tableModel;
    }
    
    public String getReadFrames(){
        // Counts both good and bad frames. Recovered frames are not included.
        return String.valueOf(totalGoodFrames + totalBadFrames);
    }

    /**
     * @param frameID
     */
    public void setValidFrames(String frameID) {
        // The total counts every frame, but the row is updated only for identifiers in lookupMap.
        totalGoodFrames += 1;
        // get the frame stats
        Integer rowIndex = lookupMap.get(frameID);
        if (rowIndex != null) {
            FrameStats data = frameStatsMap.get(rowIndex);
            int totalValid = data.getFramesValid() + 1;
            data.setFramesValid(totalValid);
            // Column 1, headed "Read", therefore holds only valid frames for the row.
            tableModel.setValueAt(totalValid, rowIndex,1);
        }
    }
    
    public String getValidFrames(){
        return String.valueOf(totalGoodFrames);
    }
    
    public String getErrorFrames(){
        return String.valueOf(totalBadFrames);
    }

    /**
     *
     * @param frameID
     */
    public void setCheckSumFrameError(String frameID) {
        totalBadFrames += 1;
        // get the frame stats
        Integer rowIndex = lookupMap.get(frameID);
        if (rowIndex != null) {
            FrameStats data = frameStatsMap.get(rowIndex);
            int totalError = data.getChecksumErrors() + 1;
            data.setChecksumErrors(totalError);
            tableModel.setValueAt(totalError, rowIndex,3);
            // update the value at column 2 which is total invalid frames
            tableModel.setValueAt(data.getTotalFrameErrors(), rowIndex,2);
        }
    }

    /**
     *
     * @param frameID
     */
    public void setFrameCounterError(String frameID) {
        totalBadFrames += 1;
        Integer rowIndex = lookupMap.get(frameID);
        if (rowIndex != null) {
            FrameStats data = frameStatsMap.get(rowIndex);
            int totalError = data.getCounterErrors() + 1;
            data.setCounterErrors(totalError);
            tableModel.setValueAt(totalError, rowIndex,4);
            tableModel.setValueAt(data.getTotalFrameErrors(), rowIndex,2);
        }
    }

    /**
     *
     * @param frameID
     */
    public void setInvalidFrameError(String frameID) {
        totalBadFrames += 1;
        // get the frame stats
        Integer rowIndex = lookupMap.get(frameID);
        if (rowIndex != null) {
            FrameStats data = frameStatsMap.get(rowIndex);
            int totalError = data.getStatusErrors() + 1;
            data.setStatusErrors(totalError);
            // Invalid frames are counted as status errors in column 5.
            tableModel.setValueAt(totalError, rowIndex,5);
            // update the value at column 2 which is total invalid frames
            tableModel.setValueAt(data.getTotalFrameErrors(), rowIndex,2);
        }
    }

    /**
     *
     * @param frameID
     */
    public void setErrorFrameValues(String frameID) {
        totalBadFrames += 1;
        // get the frame stats
        Integer rowIndex = lookupMap.get(frameID);
        if (rowIndex != null) {
            FrameStats data = frameStatsMap.get(rowIndex);
            int totalError = data.getFittingErrors() + 1;
            data.setFittingErrors(totalError);
            // Error frame values are counted as fitting errors in column 6.
            tableModel.setValueAt(totalError, rowIndex,6);
            // update the value at column 2 which is total invalid frames
            tableModel.setValueAt(data.getTotalFrameErrors(), rowIndex,2);
        }
    }

    public String getRecoveredFrames(){
        return String.valueOf(totalRecoveredFrames);
    }    
    

    /**
     *
     * @param totalLost
     */
    public void setLostBytes(long totalLost) {
        // Replaces the total rather than adding to it.
        this.totalLostBytes = totalLost;
    }

    public String getLostBytes() {
        return String.valueOf(totalLostBytes);
    }
}
