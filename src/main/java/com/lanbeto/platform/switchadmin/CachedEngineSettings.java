/*
 * Declares an abstract engine-settings holder whose single operation sets a named property to a
 * string value or fails with OperationFailed.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Managed;

@Managed
public abstract class CachedEngineSettings
{
    private static final String _RuntimeType = "switchadmin::CachedEngineSettings";

    public abstract void setValue(String propertyName,
                                  String propertyValue)
        throws
            OperationFailed;
}
