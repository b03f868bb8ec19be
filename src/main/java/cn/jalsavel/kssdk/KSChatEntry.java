/*
 * Builds an explicit Intent for KSChatActivity from the held context; the caller starts it.
 */
package cn.jalsavel.kssdk;

import android.content.Context;
import android.content.Intent;

/**
 * 在线客服入口
 */
public class KSChatEntry {

	private final Context context;

	public KSChatEntry(Context context) {
		this.context = context;
	}

	/**
	 * 客服聊天界面的Intent
	 */
	public Intent getIntent() {
		return new Intent(context, KSChatActivity.class);
	}
}
