/*
 * An empty Guice singleton with no fields or methods of its own.
 */
package com.privotec.mobile.services;

import com.google.inject.Singleton;

@Singleton
public class VideoPlayerService {
}
