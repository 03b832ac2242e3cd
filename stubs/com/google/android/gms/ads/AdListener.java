/*
 * Stand-in for the ad library's AdListener, which no registry here serves. The stand-in AdView
 * loads no ad, so no callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
