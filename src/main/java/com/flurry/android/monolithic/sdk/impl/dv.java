/*
 * Turns Jumptap interstitial callbacks into calls on the du it was built with. Errors and "no ad
 * found" both call d, a new ad calls a, a dismissal calls c, and a focus change only passes a
 * message with du.b to ja.a. Each forwarded call gets an empty map.
 */
package com.flurry.android.monolithic.sdk.impl;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;

import java.util.Collections;

class dv implements JtAdViewListener
{
    /**
     * Set once in the constructor and used by every forwarding callback.
     */
    final du a;

    dv( du adapter ) {
        this.a = adapter;
    }

    @Override
    public void onAdError( JtAdView view, int code, int errorCode ) {
        ja.a( 3, du.b, "Jumptap Interstitial error." );
        this.a.d( Collections.emptyMap( ));
    }

    @Override
    public void onFocusChange( JtAdView view, int id, boolean hasFocus ) {
        ja.a( 3, du.b, "Jumptap Interstitial focus changed." );
    }

    @Override
    public void onInterstitialDismissed( JtAdView view, int id ) {
        this.a.c( Collections.emptyMap( ));
        ja.a( 3, du.b, "Jumptap Interstitial dismissed." );
    }

    @Override
    public void onNewAd( JtAdView view, int id, String uid ) {
        this.a.a( Collections.emptyMap( ));
        ja.a( 3, du.b, "Jumptap Interstitial new ad." );
    }

    @Override
    public void onNoAdFound( JtAdView view, int id ) {
        this.a.d( Collections.emptyMap( ));
        ja.a( 3, du.b, "Jumptap Interstitial no ad found." );
    }
}
