/*
 * Stand-in for the Facebook SDK's ShareContent (not rebuilt): what the share dialogs take.
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
