// Stand-in for MobTech's com.mob.MobApplication (ShareSDK's application base class):
// a plain android.app.Application, since the sharing service is not available here.
package com.mob;

import android.app.Application;

/**
 * This class is empty here, whereas MobTech's class initialises its SDK in onCreate.
 */
public class MobApplication extends Application {
}
