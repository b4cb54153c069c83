/*
 * Package-private, so only switchadmin code sees these two outcomes.
 */
package com.lanbeto.platform.switchadmin;

/**
 * The result of a native configuration operation.
 */
enum Status
{
    Ok,
    Failed
}
