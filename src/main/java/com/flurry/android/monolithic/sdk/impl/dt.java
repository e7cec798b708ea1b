/*
 * Turns each Jumptap view callback into a call on the ds it was built with. Errors and "no ad
 * found" both become onRenderFailed, a new ad becomes onAdShown, a dismissal becomes onAdClosed,
 * and a focus change only passes a message to ja.a. Every forwarded call carries an empty map.
 */
package com.flurry.android.monolithic.sdk.impl;

import com.jumptap.adtag.JtAdView;
import com.jumptap.adtag.JtAdViewListener;

import java.util.Collections;

class dt implements JtAdViewListener
{
    /**
     * Set once in the constructor, and every forwarding callback uses it.
     */
    final ds a;

    dt( ds adapter ) {
        this.a = adapter;
    }

    @Override
    public void onAdError( JtAdView view, int code, int errorCode ) {
        ja.a( 3, ds.a, "Jumptap AdView error." );
        // The same failure call is made here and in onNoAdFound with the same empty map, so the
        // two cases reach ds alike.
        this.a.onRenderFailed( Collections.emptyMap( ));
    }

    @Override
    public void onFocusChange( JtAdView view, int id, boolean hasFocus ) {
        ja.a( 3, ds.a, "Jumptap AdView focus changed." );
    }

    @Override
    public void onInterstitialDismissed( JtAdView view, int id ) {
        this.a.onAdClosed( Collections.emptyMap( ));
        ja.a( 3, ds.a, "Jumptap AdView dismissed." );
    }

    @Override
    public void onNewAd( JtAdView view, int id, String uid ) {
        this.a.onAdShown( Collections.emptyMap( ));
        ja.a( 3, ds.a, "Jumptap AdView new ad." );
    }

    @Override
    public void onNoAdFound( JtAdView view, int id ) {
        this.a.onRenderFailed( Collections.emptyMap( ));
        ja.a( 3, ds.a, "Jumptap AdView no ad found." );
    }
}
