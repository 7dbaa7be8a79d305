package com.lorremex.isus.sunacom;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.filetransfer.FileTransferListener;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.sunacom.command.BootLoaderCommand;
import com.lorremex.isus.sunacom.command.FileDelCommand;
import com.lorremex.isus.sunacom.command.FileListCommand;
import com.lorremex.isus.sunacom.command.FileRcvCommand;
import com.lorremex.isus.sunacom.command.FileRcvCommandV2;
import com.lorremex.isus.sunacom.command.FileSndCommand;
import com.lorremex.isus.sunacom.command.FileSndCommandV2;
import com.lorremex.isus.sunacom.command.SerialCommandInvoker;
import com.lorremex.isus.sunacom.response.ResponseParser;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.command.FileTransferCommand;
import com.lorremex.shared.response.FileInfo;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.util.FileType;
import com.lorremex.shared.util.FileUtils;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs file transfers, listings and deletions through the shared invoker; the listing methods
 * store their results in the bean created here.
 */
public class FileManager {
   /**
    * One parser is shared by every FileManager instance.
    */
   private static final ResponseParser parser = new ResponseParser();

   // Data transfer time format string, hours, minutes, seconds
   private static final String DATA_TRANSFER_TIME_FORMAT = "%02d:%02d:%02d";

   // Xmodem transfer overhead time.
   private static final double XMODEM_TRANSFER_OVERHEAD = 0.5D;

   // Maximum supported calibration file size
   public static final int MAX_CAL_FILE_SIZE = 15000;
   
   // Bytes per megabyte
   private static final int MBYTE = 1048576;
   
   // Seconds per hour
   private static final int SEC_PER_HOUR = 60*60;
   
   // Seconds per minute
   private static final int SEC_PER_MIN = 60;

   private final FileTransferListener listener;
   private final CommandInvoker invoker;
   private final SUNAFileManagerBean bean;

   /**
    * The bean is created and owned here; callers read the listings through getFileManagerBean.
    */
   public FileManager(CommandInvoker invoker, FileTransferListener listener) {
      this.invoker = invoker;
      this.listener = listener;
      this.bean = new SUNAFileManagerBean();
   }

   public SUNAFileManagerBean getFileManagerBean() {
      return this.bean;
   }
   
   /**
    * Get the maximum value for the specified file's erase time.
    * 
    * @param msecPerMByte maximum amount of time needed to erase one megabyte of data from flash
    * @param fileSizeMb file size in bytes
    * @return a rounded value of the maximum erase time for the given file
    */
   private long getMaxFileEraseTime(long msecPerMByte, int fileSizeMb) {
      // Rounds up to whole megabytes, so any partial megabyte costs a full erase period. For
      // example, 1,500,000 bytes / 1,048,576 = 1.43, which rounds to 2, giving 2 * msecPerMByte. A
      // size of 0 gives a timeout of 0.
      int mbytes = (int) Math.ceil(((double) fileSizeMb) / MBYTE);
      return mbytes*msecPerMByte;
   }
   
   /**
    * The four bootloader steps run strictly in the order R, W, A, S, and the first exception stops
    * the sequence. Step W needs the invoker to be a SerialCommandInvoker or the cast throws
    * ClassCastException.
    */
   public void uploadFirmwareFile(File srcFile) throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method uploadFirmwareFile", "SUNACore");

      // Step 1 -  Issue the bootloader R command.
      BootLoaderCommand bootCommand = new BootLoaderCommand(BootLoaderCommand.Type.R);
      // R, A and S each wait at most 3000 ms.
      invoker.execute(bootCommand, 3000L);

      // Step 2 - Issue the bootloader W command.
      bootCommand = new BootLoaderCommand(BootLoaderCommand.Type.W);
      ((SerialCommandInvoker) invoker).execute(listener, bootCommand, srcFile);

      // Step 3 - Issue the bootloader A command.
      bootCommand = new BootLoaderCommand(BootLoaderCommand.Type.A);
      invoker.execute(bootCommand, 3000L);

      // Step 4 - Issue the bootloader S command.
      bootCommand = new BootLoaderCommand(BootLoaderCommand.Type.S);
      invoker.execute(bootCommand, 3000L);
   }
   
   public void uploadZCeoffFile(String srcFilePath) throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method uploadPackageFile", "SUNACore");
      FileTransferCommand fileRcvCommand = new FileRcvCommandV2(FileRcvCommandV2.Type.Z);
      // Sends the local file through the Z variant of the V2 receive command.
      Response response = invoker.execute(listener, fileRcvCommand, new File(srcFilePath));
      response.checkForError();
   }

   public void uploadPackageFile(String srcFilePath, boolean isV2Command) throws CommInterfaceException,
         SharedCoreException {
      EventLog.instance().trace("Entering method uploadPackageFile", "SUNACore");

      // The V2 and the older receive command select different instrument protocols for the same
      // package upload.
      FileTransferCommand fileRcvCommand = null;
      if (isV2Command) {
         fileRcvCommand = new FileRcvCommandV2(FileRcvCommandV2.Type.Pkg);
      } else {
         fileRcvCommand = new FileRcvCommand(FileRcvCommand.Type.Pkg);
      }

      Response response = invoker.execute(listener, fileRcvCommand, new File(srcFilePath));
      response.checkForError();
   }

   public void downloadPackageFile(String fileName, String dstFilePath) throws CommInterfaceException,
         SharedCoreException {
      EventLog.instance().trace("Entering method downloadPackageFile", "SUNACore");

      FileTransferCommand fileSndCommand = new FileSndCommandV2(FileSndCommandV2.Type.Pkg, fileName);
      Response response = invoker.execute(listener, fileSndCommand, new File(dstFilePath));

      // Padding is stripped only after the response reports no error, so a failed transfer leaves
      // the file untouched.
      response.checkForError();
      SUNAComUtils.removeXModemPadding(dstFilePath);
   }

   public void downloadPackageFile(String dstFilePath) throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method downloadPackageFile", "SUNACore");

      FileTransferCommand fileSndCommand = new FileSndCommand(FileSndCommand.Type.Pkg);
      Response response = invoker.execute(listener, fileSndCommand, new File(dstFilePath));

      response.checkForError();
      SUNAComUtils.removeXModemPadding(dstFilePath);
   }

   public void uploadCalibrationFile(String srcFilePath) throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method uploadCalibrationFile", "SUNACore");
      FileRcvCommand fileRcvCommand = new FileRcvCommand(FileRcvCommand.Type.Cal);
      Response response = invoker.execute(listener, fileRcvCommand, new File(srcFilePath));
      response.checkForError();
   }

   public void downloadCalibrationFile(String dstFilePath) throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method downloadCalibrationFile", "SUNACore");
      FileTransferCommand fileSndCommand = new FileSndCommand(FileSndCommand.Type.Cal);
      Response response = invoker.execute(listener, fileSndCommand, new File(dstFilePath));
      response.checkForError();
      SUNAComUtils.removeXModemPadding(dstFilePath);
   }

   public void retrieveCalibrationFileList() throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method retrieveCalibrationFileList", "SUNACore");
      FileListCommand fileListCommand = new FileListCommand(FileListCommand.Type.Cal);
      Response response = invoker.execute(fileListCommand);
      response.checkForError();
      // Only CAL entries are kept from the instrument's listing.
      ArrayList<FileInfo> fileList = parser.convertToFileList(response.getValue(), FileType.CAL);
      bean.setCalibrationFileList(fileList); 
   }

   public void retrieveDataFileList() throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method retrieveDataFileList", "SUNACore");
      FileListCommand fileListCommand = new FileListCommand(FileListCommand.Type.Data);
      Response response = invoker.execute(fileListCommand);
      response.checkForError();
      // The same listing text is parsed twice, once per file type, and CSV and BIN are stored
      // separately.
      ArrayList<FileInfo> csvFileList = parser.convertToFileList(response.getValue(), FileType.CSV);
      ArrayList<FileInfo> binFileList = parser.convertToFileList(response.getValue(), FileType.BIN);
      bean.setDataFileList(FileType.CSV, csvFileList);
      bean.setDataFileList(FileType.BIN, binFileList);
   }

   public void retrieveLogFileList() throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method retrieveLogFileList", "SUNACore");
      FileListCommand fileListCommand = new FileListCommand(FileListCommand.Type.Log);
      Response response = invoker.execute(fileListCommand);
      response.checkForError();
      ArrayList<FileInfo> fileList = parser.convertToFileList(response.getValue(), FileType.LOG);
      bean.setLogFileList(fileList);
   }

   /**
    * This V2 form names the file on the instrument; the one-argument overload uses the older
    * command with no name.
    */
   public void uploadCalibrationFile(String srcFilePath, String dstFileName) throws CommInterfaceException,
         SharedCoreException {
      EventLog.instance().trace("Entering method uploadCalibrationFile", "SUNACore");
      FileRcvCommandV2 fileRcvCommand = new FileRcvCommandV2(FileRcvCommandV2.Type.Cal, dstFileName);
      Response response = invoker.execute(listener, fileRcvCommand, new File(srcFilePath));
      response.checkForError();
   }

   public void downloadCalibrationFile(String filename, String dstFilePath) throws CommInterfaceException,
         SharedCoreException {
      EventLog.instance().trace("Entering method downloadCalibrationFile", "SUNACore");
      FileSndCommandV2 fileSndCommand = new FileSndCommandV2(FileSndCommandV2.Type.Cal, filename);
      Response response = invoker.execute(listener, fileSndCommand, new File(dstFilePath));
      response.checkForError();
      SUNAComUtils.removeXModemPadding(dstFilePath);
   }

   /**
    * Download a binary data file from the instrument for processing.
    * If the instPkg parameter is non-null, the resulting file downloaded from the instrument
    * will be processed as follows:
    * 
    * 1. The instrument package will be written to the dstFilePath location.
    * 2. The file downloaded from the instrument will be concatenated to the dstFilePath file.
    * 
    * @param instPkg instrument package associated with the data file.
    * @param fileName data file name as listed on the SUNA instrument
    * @param dstFilePath destination file path
    */
   public void downloadDataFile(InstrumentPackage instPkg, String fileName, String dstFilePath)
         throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method downloadDataFile", "SUNACore");

      File tempFile = null;
      File dstFile = new File(dstFilePath);

      try {
         // The download goes to a temporary file first, so the package header can be written to
         // the destination before the data. The temp file is only scheduled for deletion at JVM
         // exit and is not removed here.
         tempFile = File.createTempFile("sunadata", ".tmp");
         tempFile.deleteOnExit();

         FileSndCommandV2 fileSndCommand = new FileSndCommandV2(FileSndCommandV2.Type.Data, fileName);
         Response response = invoker.execute(listener, fileSndCommand, tempFile);
         response.checkForError();

         // Check for download file existence
         if (tempFile.exists()) {
            // Write our package file specification to the destination file.
            if (instPkg != null) {
               // With a package, the destination starts with the package specification and the
               // downloaded data follows it. Without one, only the data is appended.
               InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
               pkgConfig.writePackageFile(instPkg, dstFile);
            }

            // Append the downloaded instrument data to the destination file.
            FileUtils.concatFiles(dstFile, tempFile);

            // Remove the X-Modem padding added to the instrument data file.
            SUNAComUtils.removeXModemPadding(dstFilePath);
         }

      } catch (IOException ioEx) {
         // Temp-file and concatenation I/O failures are reported as SharedCoreException M6629.
         throw new SharedCoreException(LogMessage.M6629, ioEx);
      }
   }

   /**
    * Download a log data file from the instrument for processing.
    * 
    * @param filename name of the data file to download
    * @param dstFilePath destination file path
    */
   public void downloadLogFile(String filename, String dstFilePath) throws CommInterfaceException,
         SharedCoreException {
      EventLog.instance().trace("Entering method downloadLogFile", "SUNACore");

      FileSndCommandV2 fileSndCommand = new FileSndCommandV2(FileSndCommandV2.Type.Log, filename);
      Response response = invoker.execute(listener, fileSndCommand, new File(dstFilePath));
      response.checkForError();
      SUNAComUtils.removeXModemPadding(dstFilePath);
   }

   public void downloadEvaluationFile(String filename, String dstFilePath) throws CommInterfaceException,
         SharedCoreException {
      EventLog.instance().trace("Entering method downloadEvaluationFile", "SUNACore");

      FileSndCommandV2 fileSndCommand = new FileSndCommandV2(FileSndCommandV2.Type.Evl, filename);
      Response response = invoker.execute(listener, fileSndCommand, new File(dstFilePath));
      response.checkForError();
      SUNAComUtils.removeXModemPadding(dstFilePath);
   }

   /**
    * Delete a binary data file from the instrument.
    * 
    * @param filename name of the data file to delete
    * @param fileSize size of the file to delete (reported by the instrument)
    * @param mbyteEraseTime maximum amount of time needed to erase one megabyte of data from
    * flash
    */
   public void deleteDataFile(String filename, int fileSize, long mbyteEraseTime)
         throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method deleteDataFile", "SUNACore");
      
      // The delete timeout scales with the file size reported by the instrument.
      long maxEraseTime = getMaxFileEraseTime(mbyteEraseTime, fileSize);
      FileDelCommand fileDelCommand = new FileDelCommand(FileDelCommand.Type.Data, filename);
      Response response = invoker.execute(fileDelCommand, maxEraseTime);
      response.checkForError();
   }

   /**
    * Delete a log data file from the instrument.
    * 
    * @param filename name of the data file to delete
    * @param fileSize size of the file to delete (reported by the instrument)
    * @param mbyteEraseTime maximum amount of time needed to erase one megabyte of data from
    * flash
    */
   public void deleteLogFile(String filename, int fileSize, long mbyteEraseTime)
         throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method deleteLogFile", "SUNACore");
      long maxEraseTime = getMaxFileEraseTime(mbyteEraseTime, fileSize);
      FileDelCommand fileDelCommand = new FileDelCommand(FileDelCommand.Type.Log, filename);
      Response response = invoker.execute(fileDelCommand, maxEraseTime);
      response.checkForError();
   }

   /**
    * Delete an evaluation data file from the instrument.
    * 
    * @param filename name of the data file to delete
    * @param fileSize size of the file to delete (reported by the instrument)
    * @param mbyteEraseTime maximum amount of time needed to erase one megabyte of data from
    * flash
    */
   public void deleteEvaluationFile(String filename, int fileSize, long mbyteEraseTime)
         throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method deleteEvaluationFile", "SUNACore");
      long maxEraseTime = getMaxFileEraseTime(mbyteEraseTime, fileSize);
      FileDelCommand fileDelCommand = new FileDelCommand(FileDelCommand.Type.Evl, filename);
      Response response = invoker.execute(fileDelCommand, maxEraseTime);
      response.checkForError();
   }

   /**
    * Delete a calibration file from the instrument.
    * 
    * @param filename name of the data file to delete
    * @param fileSize size of the data file
    * @param mbyteEraseTime maximum amount of time needed to erase one megabyte of data from
    * flash
    */
   public void deleteCalibrationFile(String filename, int fileSize, long mbyteEraseTime)
         throws CommInterfaceException, SharedCoreException {
      EventLog.instance().trace("Entering method deleteCalibrationFile", "SUNACore");
      long maxEraseTime = getMaxFileEraseTime(mbyteEraseTime, fileSize);
      FileDelCommand fileDelCommand = new FileDelCommand(FileDelCommand.Type.Cal, filename);
      Response response = invoker.execute(fileDelCommand, maxEraseTime);
      response.checkForError();
   }
   
   /**
    * Estimates the file transfer time required for a file, this estimate includes the xmodem
    * protocol overhead.
    * 
    * @param serialSource serial port source used to communicate with the instrument
    * @param fileInfo information about the file being transferred
    * @return the estimated transfer time in seconds
    */
   public static long estimateTransferTime(PureJavaSerialSource serialSource, FileInfo fileInfo) {
      // Example: 10 bits per byte at 9600 baud with 15,000 bytes gives 10/9600 * 15000 * 1.5 =
      // 23.44, which rounds up to 24 seconds.
      double bitsPerByte = serialSource.getBitsPerByte();
      double bitsPerSecond = serialSource.getBaudRate().getBaudRate();
      double timePerByte = bitsPerByte / bitsPerSecond;
      double totalBytes = (double) fileInfo.getSizeInt();
      // The 0.5 overhead inflates the raw line time by 50% to allow for XMODEM framing and
      // handshakes.
      double overHead = (1 + XMODEM_TRANSFER_OVERHEAD);
      double estimatedTime = timePerByte * totalBytes * overHead;
      return (long) Math.ceil(estimatedTime);
   }
   
   /**
    * Formats the given time, in seconds, as HH:MM:SS.
    */
   public static String getFormattedTime(long estTxSecs) {
      // Example: 3725 s formats as 01:02:05. Hours are not wrapped at 24, and more than 99 hours
      // widens the first field.
      long hours = estTxSecs / SEC_PER_HOUR;
      long mins = (estTxSecs % SEC_PER_HOUR) / SEC_PER_MIN;
      long secs = (estTxSecs % SEC_PER_MIN);
      String formattedTime = String.format(DATA_TRANSFER_TIME_FORMAT, hours, mins, secs);      
      return formattedTime;
   }
   
}
