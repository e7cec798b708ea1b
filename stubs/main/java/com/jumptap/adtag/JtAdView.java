/*
 * Stand-in for the Jumptap ad SDK's ad view (an ad service that can't be had here); the adapter
 * listeners only receive it.
 */
package com.jumptap.adtag;

public class JtAdView {
}
