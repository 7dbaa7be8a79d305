/*
 * Pairs an instrument package with the serial port it is read from, in a serializable form. Only
 * the package file, port name and baud rate are written. After reading, readResolve rebuilds the
 * loaded package and a new serial source from them, and leaves the package disabled.
 */
package com.lorremex.shared.dataviewer;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.RxtxSerialSource;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class AttachedPackage implements Serializable {

    private static final long serialVersionUID = 5209050042517543797L;

    private transient InstrumentPackage instrPackage;
    private final File packageFile;
    private final BaudRate baudrate;
    private final String portName;

    private transient RxtxSerialSource serialSource;
    private transient boolean enabled;

    public AttachedPackage (InstrumentPackage instrPackage,
                            File packageFile,
                            RxtxSerialSource source,
                            boolean enabled) {

        this.instrPackage = instrPackage;
        this.packageFile = packageFile;
        this.serialSource = source;
        this.enabled = enabled;

        // Port name and baud rate are copied out now because the source itself is transient; a
        // null source fails here.
        this.portName = source.getPortName();
        this.baudrate = source.getBaudRate();
    }

    public InstrumentPackage getInstrumentPackage () {
        return this.instrPackage;
    }

    public File getPackageFile () {
        return this.packageFile;
    }

    public RxtxSerialSource getSerialSource () {
        return this.serialSource;
    }

    public BaudRate getBaudRate () {
        return this.serialSource.getBaudRate();
    }

    public String getPortName () {
        return this.portName;
    }

    public boolean getEnabled () {
        return this.enabled;
    }

    /**
     * Restores the transient package, serial source and enabled state after deserialization.
     */
    protected Object readResolve () throws ObjectStreamException {

        try {

            InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
            // If the file cannot be read, the exception is swallowed and getInstrumentPackage
            // returns null on the restored object.
            instrPackage = pkgConfig.readPackageFile(this.packageFile, true);
        } catch (SharedCoreException e) {
            // TODO: log to ViewerStatus?
        }

        // The source ID is the saved port name plus a suffix, e.g. port COM3 gives COM3-SOURCE.
        serialSource = new RxtxSerialSource(this.portName + "-SOURCE", this.portName, "");
        serialSource.setBaudRate(this.baudrate);
        // A restored package always starts disabled, whatever it was when saved.
        enabled = false;

        return this;
    }
}
