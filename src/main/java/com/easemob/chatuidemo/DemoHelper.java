package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class DemoHelper {
	private static final DemoHelper INSTANCE = new DemoHelper();

	public static DemoHelper getInstance() {
		return INSTANCE;
	}

	/** Logs out of the chat service and reports to the callback. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout(unbindDeviceToken, callback);
	}
}
