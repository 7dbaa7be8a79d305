package com.lorremex.shared.command;

/**
 * A command that starts a file transfer with the instrument.
 */
public abstract class FileTransferCommand extends Command
{
}
