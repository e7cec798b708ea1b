/*
 * Implements fs by passing all four arguments unchanged to gr.access$3100 and letting anything it
 * throws propagate.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

final class gs implements fs {
    @Override
    public void a( fq context, fr instance, gx parameters, HashMap<String,Object> result ) throws Exception {
        gr.access$3100( context, instance, parameters, result );
    }
}
