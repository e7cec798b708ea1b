/*
 * Binds a gz, a key and a timestamp so that running fr.a calls gz.access$3000 and then gz.a.
 */
package com.flurry.android.monolithic.sdk.impl;

class ha implements fr
{
    final gz c;
    final String a;
    final long b;

    ha( gz tracker, String key, long timestamp ) {
        this.c = tracker;
        this.a = key;
        this.b = timestamp;
    }

    @Override
    public void a( fq context ) throws Exception {
        gz.access$3000( this.c, context, this.a );
        // Reached only if access$3000 returns normally. The timestamp is boxed to a Long here.
        this.c.a( this.a, Long.valueOf( this.b ));
    }
}
