/*
 * Declares an abstract per-engine startup-wait record, with a unique ByName key on the final
 * engine name, whose subclasses return the wait value as a string.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

@Managed
@KeyList(keys=@Key(name="ByName", ordered=false, unique=true, fields={"engineName"}))
public abstract class CachedEngineStartupWait
{
    private static final String _RuntimeType = "switchadmin::CachedEngineStartupWait";

    public CachedEngineStartupWait(String engineName)
    {
        this.engineName = engineName;
    }

    protected abstract String startupWait();

    public final String engineName;
}
