/*
 * Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt).
 */
package com.facebook;

public interface CallbackManager {
}
