/*
 * An fs whose only step is to hand its four arguments straight to gr.access$3100.
 */
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

final class gt implements fs {
    @Override
    public void a( fq context, fr instance, gx parameters, HashMap<String,Object> result ) throws Exception {
        gr.access$3100( context, instance, parameters, result );
    }
}
