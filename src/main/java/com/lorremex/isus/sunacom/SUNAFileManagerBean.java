package com.lorremex.isus.sunacom;

import com.lorremex.shared.filemanager.FileManagerBean;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.util.FileType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Bean representing files residing on the device.
 * Provides getters and setters for returning and
 * setting the files currently residing on the device,
 * grouped by file type.
 * <p>
 *
 * CAL file names are built as
 * CAL_BASE + serial number + revision letter [A-Z] + CAL_EXT.
 */
public class SUNAFileManagerBean extends FileManagerBean {

    private static final String CAL_EXT = ".CAL";
    public static final String CAL_BASE = "SNA";

    /**
     * Empty constructor.
     */
    public SUNAFileManagerBean() {
        // The no-argument form registers empty CAL, CSV, BIN, LOG and EVL lists, so
        // getDataFileList and getFileList find a list for each of these types.
        super(new ArrayList<FileType>());
        setFileList(FileType.CAL, new ArrayList<FileInfo>());
        setFileList(FileType.CSV, new ArrayList<FileInfo>());
        setFileList(FileType.BIN, new ArrayList<FileInfo>());
        setFileList(FileType.LOG, new ArrayList<FileInfo>());
        setFileList(FileType.EVL, new ArrayList<FileInfo>());
    }

    /**
     * Constructor.
     * @param fileTypes Collection of the file types to
     * be handled.
     */
    public SUNAFileManagerBean(Collection<FileType> fileTypes) {
        super(fileTypes);
    }

    /**
     * Get function...
     * @return Collection of calibration files residing
     * on the device.
     */
    public Collection<FileInfo> getCalibrationFileList() {
        return getFileList(FileType.CAL);
    }

    /**
     * Set function.
     * Used typically during the first query.
     * @param calibrationFileList Collection of calibration
     * files residing on the device.
     */
    public void setCalibrationFileList(ArrayList<FileInfo> calibrationFileList)
    {
        setFileList(FileType.CAL, calibrationFileList);
    }

    /**
     * Get function...
     * @return List of Evaluation files residing on the device.
     */
    public Collection<FileInfo> getEvaluationFileList() {
        return getFileList(FileType.EVL);
    }

    /**
     * Set function.
     * Used typically during the first query.
     * @param evaluationFileList List of evaluation files residing
     * on the device.
     */
    public void setEvaluationFileList(ArrayList<FileInfo> evaluationFileList)
    {
        setFileList(FileType.EVL, evaluationFileList);
    }

    /**
     * Get function...
     * @return Collection of data files residing on the device.
     */
    public Collection<FileInfo> getDataFileList() {
        // Builds a new list with BIN entries first, then CSV. Adding to or removing from the
        // result leaves the stored lists unchanged. Both the BIN and CSV lists must be set,
        // because addAll of a missing list throws NullPointerException.
        Collection<FileInfo> dataList = new ArrayList<FileInfo>();
        dataList.addAll(fileMap.get(FileType.BIN));
        dataList.addAll(fileMap.get(FileType.CSV));
        return dataList;
    }

    /**
     * Get functions.
     * @return Collection of file residing on the device.
     */
    @Override
    public Collection<FileInfo> getFileList(FileType fileType) {
        // Asking for BIN or CSV returns the same combined copy of both types. A caller asking for
        // BIN files also gets the CSV files.
        if (fileType.equals(FileType.BIN) || fileType.equals(FileType.CSV)) {
            return getDataFileList();
        }
        return fileMap.get(fileType);
    }

    /**
     * Set function.
     * Used typically during the first query.
     * @param type Type of the data files.
     * @param fileList Collection of data files residing
     * on the device.
     */
    public void setDataFileList(FileType type, ArrayList<FileInfo> fileList)
    {
        setFileList(type, fileList);
    }

    /**
     * Get function...
     * @return Collection of Log files residing on the device.
     */
    public Collection<FileInfo> getLogFileList() {
        return getFileList(FileType.LOG);
    }

    /**
     * Set function.
     * Used typically during the first query.
     * @param logFileList Collection of Log files residing
     * on the device.
     */
    public void setLogFileList(ArrayList<FileInfo> logFileList)
    {
        setFileList(FileType.LOG, logFileList);
    }

    /**
     * Method used to check whether a file with the
     * passed name exists in the calibration
     * file list or not.
     * <p>
     *
     * @param fileName Name of the file, compared ignoring case.
     * @return true if the calibration file list contains it.
     */
    public boolean calFileExists(String fileName){

        Collection<FileInfo> calFileList = getFileList(FileType.CAL);
        for(FileInfo fileinfo : calFileList){
            if(fileinfo.getName().equalsIgnoreCase(fileName)){
                return true;
            }
        }

        return false;
    }

    /**
     * Steps to the following letter, wrapping 'Z' and any character outside A–Y to 'A'. For
     * example, 'C' gives 'D' and 'Z' gives 'A'.
     */
    private char getNextLetter(char currRev){

        char nextRev;

        if((currRev >= 'A') &&
            (currRev < 'Z')) {
            nextRev = (char)(currRev+1);
        } else {
            nextRev = 'A';
        }
        
        return nextRev;
    }

    /**
     * Returns the first revision after currRev whose CAL name is not in the calibration list,
     * compared ignoring case. For example, with serCal "123" and currRev 'B', if SNA123C.CAL
     * exists and SNA123D.CAL does not, the result is 'D'.
     */
    public char getNextCalFileRevision(String serCal, char currRev) {
        char nextRev = 'A';
        String currCal;

        // 26 caps the search at one pass through the letters A to Z.
        for (int count = 0; count < 26; count++) {
            nextRev = getNextLetter(currRev);
            currCal = CAL_BASE + serCal + nextRev + CAL_EXT;
            if (!calFileExists(currCal)){
                break;
            }
            currRev = nextRev;
        }
        
        return nextRev;
    }
    
}
