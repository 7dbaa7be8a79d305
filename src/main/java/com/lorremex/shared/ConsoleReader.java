/*
 * Contract for something that starts and stops reading a console on request.
 */
package com.lorremex.shared;

public interface ConsoleReader
{
    void startReadingConsole();

    void stopReadingConsole();
}
