/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service, not rebuilt).
 */
package com.facebook.login.widget;

public class LoginButton {
}
