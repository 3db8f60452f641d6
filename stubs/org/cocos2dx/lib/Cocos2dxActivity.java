/*
 * Stand-in for the Cocos2d-x engine's activity, which is not in this project and no registry
 * serves. It shows the view that onCreateView() returns and runs GL tasks in place.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	// There is no GL thread without the engine: the task runs on the caller's thread.
	public void runOnGLThread(Runnable task) {
		task.run();
	}
}
