/*
 * Stand-in for the WonderPush SDK's WonderPushInitializer interface, written for this project
 * because the SDK is on no registry reachable here. It only declares the one method the app's
 * initializer implements; WonderPush (the stand-in next to it) calls it.
 */
package com.wonderpush.sdk;

import android.content.Context;

/**
 * Plug-in the application provides so the SDK can initialize itself on demand. The class is
 * named in the application manifest (see WonderPush.INITIALIZER_META_DATA) and must have a
 * public no-argument constructor.
 */
public interface WonderPushInitializer {

    void initialize(Context context);
}
