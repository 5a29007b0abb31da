// Plain stand-in for the Easemob chat SDK's chat manager: no chat service here, so logout always succeeds.
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		callback.onSuccess();
	}
}
