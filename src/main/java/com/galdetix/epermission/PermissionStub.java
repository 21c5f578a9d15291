/*
 * Empty final class with no members, state or behaviour.
 */
package com.galdetix.epermission;

public final class PermissionStub {
}
