/*
 * Stand-in for the legacy AdMob SDK (com.google.ads), an ad service that can't be had here.
 */
package com.google.ads;

public interface Ad {
}
