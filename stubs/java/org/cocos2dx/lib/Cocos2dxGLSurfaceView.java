/*
 * Stand-in for the cocos2d-x engine's GL view: a GLSurfaceView that takes the engine's renderer
 * and the text field used for text input.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
		setRenderer(renderer);
	}

	public Cocos2dxRenderer getCocos2dxRenderer() {
		return renderer;
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	public Cocos2dxEditText getTextField() {
		return textField;
	}
}
