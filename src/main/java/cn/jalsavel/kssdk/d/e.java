package cn.jalsavel.kssdk.d;

import android.content.Context;
import android.content.Intent;

import cn.jalsavel.kssdk.KSChatActivity;

/**
 * 在线客服入口
 */
public class e {

	private final Context context;

	public e(Context context) {
		this.context = context;
	}

	/**
	 * 客服聊天界面的Intent
	 */
	public Intent a() {
		return new Intent(context, KSChatActivity.class);
	}
}
