/*
 * Adapts byte output to a NetBeans OutputWriter, so a stream-based source can print into an output
 * window. Each write override decodes bytes into a String with the platform default charset and
 * passes it straight to the writer, bypassing the superclass buffer. When the writer reports an
 * error, the output is dropped and a debug event is logged instead, and an
 * IllegalArgumentException thrown by the writer is swallowed.
 */
package com.lorremex.shared.util;

import com.lorremex.dacnet.util.EventLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.openide.windows.OutputWriter;

public class ConsoleBufferedOutputStream extends BufferedOutputStream {
    
    private static final int CONSOLE_BUFFER_SIZE = 10240;
    private final OutputWriter writer;
    private static final int CR = 0x0a;
    private static final String CRLF = "\r\n";
    
    public ConsoleBufferedOutputStream( OutputWriter writer ) {
        super( new ByteArrayOutputStream(), CONSOLE_BUFFER_SIZE );
        this.writer = writer;
    }
    
    /**
     * Write to the output stream
     */
    @Override
    public void write( byte[] bytes ) throws IOException {
        if ( !writer.checkError() ) {
            try {
                // A multi-byte character split across two calls is decoded as two separate
                // fragments.
                writer.write( new String( bytes ) );
            }
            catch( IllegalArgumentException exception ) {
                // Ignored
            }
        }
        else {
            EventLog.instance().debug( "Console Buffered Output Stream has an error.", "SharedCommon" );
        }
    }
    
    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        if ( !writer.checkError() ) {
            try {
                writer.write( new String( bytes, off, len ) );
            }
            catch( IllegalArgumentException exception ) {
                // Ignored
            }
        }
        else {
            EventLog.instance().debug( "Console Buffered Output Stream has an error.", "SharedCommon" );
        }
    }
    
    @Override
    public void write( int b ) throws IOException {
        if ( !writer.checkError() ) {
             // Byte 0x0a becomes the two-character "\r\n"; every other value is written as a
             // single char through Writer.write(int).
             if ( b == CR )
                 try {
                     writer.write( CRLF );
                 }
                 catch( IllegalArgumentException exception ) {
                     // Ignored
                 }
             else {
                try {
                    writer.write( b );
                }
                catch( IllegalArgumentException exception ) {
                    // Ignored
                }
            }
        }
        else {
            EventLog.instance().debug( "Console Buffered Output Stream has an error.", "SharedCommon" );
        }
    }
}
