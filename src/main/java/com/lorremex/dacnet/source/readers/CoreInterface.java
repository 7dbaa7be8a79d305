/*
 * Static bridge to the native library stamcore, loaded once when the class initializes. Each
 * method is a native entry point that takes sources, serial ports, paths or frame definitions and
 * has no Java logic of its own.
 */
package com.lorremex.dacnet.source.readers;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.Source;

public class CoreInterface {
	static {
		System.loadLibrary("stamcore");
	}

	public static native int InitCore(String appFolder);

	public static native void TogglePortData(Source src, boolean enable);

	public static native void StartReadThread();

	public static native void StopReadThread();

	public static native void StartDispatchThread();

	public static native void StopDispatchThread();

	public static native int AddSerial(Source src, int port);

	public static native void StartAcquire(String dataPath, TelemetryFrameDefn[] tfds);	
	
	public static native void StopAcquire(String dataPath, TelemetryFrameDefn[] tfds);
}
