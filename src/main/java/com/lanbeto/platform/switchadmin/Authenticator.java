/*
 * Declares an abstract authenticator whose name is fixed at construction, with abstract checks for
 * resource credentials, tokens, execute permission and role-to-resource grants, plus a query for
 * the current principal; subclasses supply every check.
 */
package com.lanbeto.platform.switchadmin;

import com.lanbeto.platform.annotation.Key;
import com.lanbeto.platform.annotation.KeyList;
import com.lanbeto.platform.annotation.Managed;

/**
 * The key list declares one unique, unordered key named ByName built from the name field.
 */
@Managed
@KeyList(keys=@Key(name="ByName", ordered=false, unique=true, fields={"name"}))
public abstract class Authenticator
{
    private static final String _RuntimeType = "switchadmin::Authenticator";

    public Authenticator(String name)
    {
        this.name = name;
    }

    public abstract boolean authenticate(String resourceName,
                                         String credentialsData,
                                         String resourceType);


    public abstract boolean authenticateToken(String token,
                                              String resourceType);

    public abstract boolean isPermittedToExecute(String resourceName,
                                                 String actionName,
                                                 String resourceType);

    public abstract boolean roleHasResourceWithExecute(String roleName,
                                                       String resourceName);

    public abstract String getCurrentAuthenticatedPrincipal();

    // Final and assigned only by the constructor, it is the one field of the ByName key.
    protected final String name;

    protected boolean enabled;

    protected String adminRealmName;
}
