/*
 * Dispatches incoming broadcasts to abstract hooks by their action string. For the
 * received-messages action it reads a serialized list of ModelDialogRecord under the "data" extra,
 * turns each record into a Message through MessageFactory, and hands the whole list to
 * onMessagesReceived. The input-start, input-stop and visitor-info actions each call a no-argument
 * hook.
 */
package cn.jalsavel.kssdk.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jalsavel.kssdk.MessageFactory;
import cn.jalsavel.kssdk.message.Message;
import cn.jalsavel.model.ModelDialogRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class KSReceiver extends BroadcastReceiver{

	private String lastAction;
	
	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Each check calls equals on the literal, so a null action matches no branch. Any action
		// not listed here is ignored.
		String action = intent.getAction();
		if("ksaction.receiveMessages".equals(action)){
			// The list is expected under the "data" key; the loop below walks it without a null
			// check.
			List<ModelDialogRecord> receivedMessages = (List<ModelDialogRecord>) intent.getSerializableExtra("data");
			List<Message> messages = new ArrayList<Message>();
			for(ModelDialogRecord receivedMessage:receivedMessages){
				// Records are converted in the order received, one Message each.
				messages.add(MessageFactory.create(context, receivedMessage));
			}
			onMessagesReceived(messages);
		}else if("ksaction.inputStart".equals(action)){
			onInputStart();
		}else if("ksaction.inputStop".equals(action)){
			onInputStop();
		}else if("ksaction.visitorSubInfo".equals(action)){
			onVisitorSubInfo();
		}
	}
	
	public abstract void onMessagesReceived(List<Message> messages);
	
	public abstract void onInputStart();
	
	public abstract void onInputStop();
	
	public abstract void onVisitorSubInfo();
}
