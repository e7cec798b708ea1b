/*
 * Stand-in for the cocos2d-x engine's GL renderer; the app only hands it on (as the e-mail
 * composer's screenshot source).
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
