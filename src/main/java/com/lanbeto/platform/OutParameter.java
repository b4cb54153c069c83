/*
 * A callee fills it through setValue, and the caller reads it with getValue after the call
 * returns.
 */
package com.lanbeto.platform;

/**
 * Holds a value that a called method, the native layer among them, sets for its caller.
 *
 * @param <T> The type of the value.
 */
public class OutParameter<T>
{
    /**
     * Null until set, and setValue also accepts null, so an unset value and a null one look alike.
     */
    private T value;

    /**
     * Creates an out parameter that holds no value yet.
     */
    public OutParameter()
    {
    }

    /**
     * Get the value that was set.
     *
     * @return The value, or null when none was set.
     */
    public T getValue()
    {
        return value;
    }

    /**
     * Set the value for the caller.
     *
     * @param value The value.
     */
    public void setValue(T value)
    {
        this.value = value;
    }
}
