/*
 * Shows the panel_act layout full screen without a title bar; requestWindowFeature has to run
 * before setContentView, as it does here.
 */
package com.ixlefen.led;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class PanelActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//去掉标题栏显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//定义全屏参数
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		//设置当前窗体为全屏显示
		Window myWindow = this.getWindow();
		myWindow.setFlags(flag, flag);
		setContentView(R.layout.panel_act);
	}
}
