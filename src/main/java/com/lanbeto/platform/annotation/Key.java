package com.lanbeto.platform.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One key of a managed type, declared inside a KeyList.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Key
{
    /**
     * The name of the key.
     *
     * @return The key name.
     */
    String name();

    /**
     * Whether the instances are kept in the order of the key fields.
     *
     * @return True for an ordered key.
     */
    boolean ordered();

    /**
     * Whether at most one instance may have each key value.
     *
     * @return True for a unique key.
     */
    boolean unique();

    /**
     * The fields whose values make up the key.
     *
     * @return The field names.
     */
    String[] fields();
}
