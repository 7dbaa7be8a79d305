/*
 * Simulates a console source for tests: startReadingConsole starts a background thread that writes
 * one numbered text line to the given stream each second, and stopReadingConsole interrupts that
 * thread to end it early. The stream is shared with whoever reads it. Stop relies on start having
 * stored the thread first.
 */
package com.lorremex.shared.util;

import com.lorremex.shared.ConsoleReader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Class for writing mock console output lines, used for testing the console output.
 */
public class MockConsole implements ConsoleReader
{
    private static final String UTF8_CHARSET = "UTF-8";
    
    private final OutputStream bufferedOutputStream;
    private Thread thread;
    
    public MockConsole(OutputStream bufferedOutputStream)
    {
        this.bufferedOutputStream = bufferedOutputStream;
    }

    @Override
    public void startReadingConsole()
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Writes at most 100 lines, "Console output line0" through "Console output
                    // line99", so the thread ends by itself after about 100 seconds.
                    for (int i = 0; i < 100; i++)
                    {
                        if (bufferedOutputStream != null)
                        {
                            String text = "Console output line" + i;
                            byte[] bytes = text.getBytes(Charset.forName(UTF8_CHARSET));
                            bufferedOutputStream.write(bytes);
                            // Byte 10 is the line feed that ends each line.
                            final int CR = 10;
                            bufferedOutputStream.write(CR);
                        }
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException ex)
                        {
                            // An interrupt during the sleep ends the thread quietly; this is how
                            // stopReadingConsole stops it.
                            return;
                        }
                    }
                }
                catch (IOException ignored)
                { }
            }
        };
        
        this.thread = thread;
        thread.start();
    }

    @Override
    public void stopReadingConsole()
    {
        // Needs a prior startReadingConsole call, since the thread field is only set there.
        this.thread.interrupt();
    }
}
