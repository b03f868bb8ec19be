/*
 * Runs the customer-service chat screen on top of SdkManager. onCreate registers a receiver for
 * the four ksaction events before it starts the session. When startSession completes, it opens the
 * chat window, and when that succeeds, opened() shows history, saves the viewed-goods record and
 * starts the service. Every message, whether from history, from the receiver or just sent, goes
 * through show(), which appends one TextView to messagesView. onDestroy unregisters the receiver,
 * stops KSService and ends the dialog, in that order.
 */
package cn.jalsavel.kssdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalsavel.callback.SessionCallback;
import cn.jalsavel.core.KSService;
import cn.jalsavel.core.SdkManager;
import cn.jalsavel.kssdk.controller.KSReceiver;
import cn.jalsavel.kssdk.image.HtmlImageGetter;
import cn.jalsavel.kssdk.message.Message;
import cn.jalsavel.listener.ActionListener;
import cn.jalsavel.listener.MapListener;
import cn.jalsavel.model.ModelDialogRecord;
import cn.jalsavel.util.CommonUtil;

import com.sk.weichat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客服聊天界面：启动会话、打开对话窗口、轮询消息、发送文字、评价，关闭时结束对话
 */
public class KSChatActivity extends Activity {

	/**
	 * Prefix that marks a text message reporting a finished evaluation; show() replaces that text
	 * with the ks_evaluated string built from what follows the prefix.
	 */
	private static final String EVALUATED = "┣sdk_content_valuate_success§";

	private SdkManager sdk;
	private TextView statusView;
	private TextView typingView;
	private LinearLayout messagesView;
	private EditText inputView;

	/**
	 * Handles the actions registered in onCreate: new messages are appended in list order, and the
	 * typing line is shown or hidden as the other side starts or stops typing.
	 */
	private final KSReceiver receiver = new KSReceiver() {
		@Override
		public void onMessagesReceived(List<Message> messages) {
			for (Message message : messages) {
				show(message);
			}
		}

		@Override
		public void onInputStart() {
			typingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onInputStop() {
			typingView.setVisibility(View.GONE);
		}

		@Override
		public void onVisitorSubInfo() {
			showStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ks_activity_chat);
		statusView = findViewById(R.id.ks_status);
		typingView = findViewById(R.id.ks_typing);
		messagesView = findViewById(R.id.ks_messages);
		inputView = findViewById(R.id.ks_input);
		findViewById(R.id.ks_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.ks_evaluate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				evaluate();
			}
		});
		// The receiver is registered before startSession so that it already listens when the
		// service begins sending; it is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("ksaction.receiveMessages");
		filter.addAction("ksaction.inputStart");
		filter.addAction("ksaction.inputStop");
		filter.addAction("ksaction.visitorSubInfo");
		registerReceiver(receiver, filter);

		sdk = SdkManager.getInstance(this);
		statusView.setText(R.string.ks_connecting);
		// Session start and window opening are chained, so a failure at either step only changes
		// the status line and nothing further runs; for example, errMsg "x" with code 3 shows
		// "x【3】".
		sdk.startSession(getString(R.string.ks_app_key), getString(R.string.ks_comp_id), new SessionCallback() {
			@Override
			public void onComplete() {
				sdk.openChatWindow(new ActionListener() {
					@Override
					public void onSuccess() {
						opened();
					}

					@Override
					public void onFailure() {
						statusView.setText(R.string.ks_open_failed);
					}
				});
			}

			@Override
			public void onError(int code, String errMsg) {
				statusView.setText(errMsg + "【" + code + "】");
			}
		});
	}

	/** 对话窗口已打开：显示历史记录和当前浏览商品，开始轮询 */
	private void opened() {
		showStatus();
		// The result of queryDialogRecords(null) is treated as a list of maps; each map is reduced
		// to a ModelDialogRecord and turned into a Message by MessageFactory before display.
		for (Object record : sdk.queryDialogRecords(null)) {
			show(MessageFactory.create(this, record((Map) record)));
		}
		// The current-goods record is keyed by the session's recId and visitor name from the
		// session store.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("recId", sdk.getSessionStore().getRecId());
		params.put("visitorName", sdk.getSessionStore().getVisitorName());
		sdk.saveCurrentGoodsRecord(params);
		// The service is started only after the history has been added to the screen.
		sdk.startService();
	}

	private void showStatus() {
		String name = sdk.getCompanyName();
		// An empty company name shows ks_no_agent; otherwise ks_serving is filled with that name.
		statusView.setText(CommonUtil.isEmpty(name) ? getString(R.string.ks_no_agent) : getString(R.string.ks_serving, name));
	}

	/**
	 * Copies only recType, recContent and addTime, which are the fields MessageFactory.create
	 * reads.
	 */
	private ModelDialogRecord record(Map map) {
		ModelDialogRecord record = new ModelDialogRecord();
		record.setRecType(CommonUtil.toInteger(map.get("recType")));
		record.setRecContent(CommonUtil.toSafeString(map.get("recContent")));
		record.setAddTime(CommonUtil.toSafeString(map.get("addTime")));
		return record;
	}

	private void show(Message message) {
		// Text messages are shown from getUrl(), while any other kind is shown as its name in
		// brackets, for example "[image]".
		String text = message.getUrl();
		if (!Message.TYPE_TEXT.equals(message.getName())) {
			text = "[" + message.getName() + "]";
		} else if (text.startsWith(EVALUATED)) {
			// Drops the prefix and the final character, so the prefix followed by "5" and one
			// closing character yields "5".
			text = getString(R.string.ks_evaluated, text.substring(EVALUATED.length(), text.length() - 1));
		} else if (text.startsWith("┣")) {
			// Any other text starting with ┣, which MessageFactory marks as a system message, is
			// shown as the evaluation prompt.
			text = getString(R.string.ks_evaluate_prompt);
		}
		// Visitor messages get the ks_me prefix, and agent messages get the company name only when
		// it is non-empty; system and other sources get no prefix.
		if (message.getType() == Message.SOURCE_VISITOR) {
			text = getString(R.string.ks_me) + "：" + text;
		} else if (message.getType() == Message.SOURCE_AGENT && !TextUtils.isEmpty(sdk.getCompanyName())) {
			text = sdk.getCompanyName() + "：" + text;
		}
		TextView view = new TextView(this);
		// The text is parsed as HTML, and HtmlImageGetter loads any embedded images into this
		// view.
		view.setText(Html.fromHtml(text, new HtmlImageGetter(view, this), null));
		messagesView.addView(view);
	}

	private void send() {
		final String content = inputView.getText().toString().trim();
		// Input that is empty or only whitespace sends nothing.
		if (content.length() == 0) {
			return;
		}
		sdk.sendMessage(content, new MapListener() {
			@Override
			public void onMap(Map result) {
				// On success the local copy is saved with recType 1 (visitor), the server's
				// addTime and a fresh localId, then shown through the same path as history.
				inputView.setText("");
				Map<String, Object> sent = new HashMap<String, Object>();
				sent.put("senderName", sdk.getSessionStore().getVisitorName());
				sent.put("recType", 1);
				sent.put("recContent", content);
				sent.put("addTime", CommonUtil.toSafeString(result.get("addTime")));
				sent.put("localId", CommonUtil.generateOrderId());
				sdk.saveDialogRecord(sent);
				show(MessageFactory.create(KSChatActivity.this, record(sent)));
			}

			@Override
			public void onResult(String result) {
				// On failure the result text is shown as a toast and the input is left as typed.
				Toast.makeText(KSChatActivity.this, result, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void evaluate() {
		// The item index maps to a score: which=0 sends "5" and which=4 sends "1".
		final String[] scores = {"5", "4", "3", "2", "1"};
		new AlertDialog.Builder(this).setTitle(R.string.ks_evaluate).setItems(scores, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sdk.sendServiceEvaluate(scores[which], "");
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		stopService(new Intent(this, KSService.class));
		sdk.endDialog();
		super.onDestroy();
	}
}
