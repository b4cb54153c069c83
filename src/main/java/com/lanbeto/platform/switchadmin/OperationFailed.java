/*
 * Checked and carrying only a message; CachedEngineSettings.setValue declares it as its one
 * exception type.
 */
package com.lanbeto.platform.switchadmin;

/**
 * Reports that an operation of a managed type failed.
 */
public class OperationFailed extends Exception
{
    /**
     * @param message Why the operation failed.
     */
    public OperationFailed(String message)
    {
        super(message);
    }
}
