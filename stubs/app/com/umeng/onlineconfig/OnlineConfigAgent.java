package com.umeng.onlineconfig;

import android.content.Context;

/**
 * Stand-in for Umeng's online config, whose server can't be reached here. The online parameters
 * are kept in the app's SharedPreferences ("onlineconfig"); a parameter never stored gives null.
 */
public class OnlineConfigAgent {

	private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return INSTANCE;
	}

	/** No server answers, so the parameters stored before stay as they are. */
	public void updateOnlineConfig(Context context) {
	}

	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences("onlineconfig", Context.MODE_PRIVATE)
				.getString(key, null);
	}
}
