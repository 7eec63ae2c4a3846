/*
 * Stand-in for the cocos2d-x engine's Java side (Cocos2dxActivity): a plain Activity that keeps
 * the package name the game hands it. The engine itself is not part of this project.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
