/*
 * Checked, so every caller of a configuration operation must catch or declare it; one constructor
 * carries only a message, the other also the cause.
 */
package com.lanbeto.platform.switchadmin;

/**
 * Reports a configuration operation that failed, with the message that tells why.
 */
public class ConfigurationException extends Exception
{
    /**
     * @param message Why the operation failed.
     */
    public ConfigurationException(String message)
    {
        super(message);
    }

    /**
     * @param message Why the operation failed.
     * @param cause The exception that made it fail.
     */
    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
