package adlog.more.transport;

import android.os.Bundle;

/**
 * Opened by the berichten notification and by a tap on the overlay: shows the incoming message
 * MoRE.currentMessage (else one of the unread MoRE.inkomendeBerichten) in the MessageDetail
 * screen and marks it read, which sends the read confirmation. Closes at once when there is no
 * unread message.
 */
public class BerichtShowPopup extends MessageDetail {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only on the first start; a recreated screen still shows MoRE.MessageInfoHolder
		if (savedInstanceState == null) {
			if (MoRE.currentMessage == null && !MoRE.inkomendeBerichten.isEmpty()) {
				MoRE.currentMessage = MoRE.inkomendeBerichten.values().iterator().next();
			}
			if (MoRE.overlayView != null) {
				MoRE.overlayView.destory();
			}

			MoRE.MessageInfoHolder = new MoRE.MessageInfo();
			MoRE.MessageInfoHolder.Direction = "FROM";
			if (MoRE.currentMessage != null) {
				MoRE.MessageInfoHolder.MessageId = MoRE.currentMessage.getMessageId();
				MoRE.MessageInfoHolder.UserName = MoRE.currentMessage.getFromUser();
				MoRE.MessageInfoHolder.CreateDate = MoRE.currentMessage.getCreateDTT();
				MoRE.MessageInfoHolder.CreateTime = "";
				MoRE.MessageInfoHolder.Subject = MoRE.currentMessage.getSubject();
				MoRE.MessageInfoHolder.MessageRow1 = MoRE.currentMessage.getMessageText();

				// gelezen markeren (readdtt, tobesend=1)
				MoRE.getInstance().updateIncomingMessages();
				MoRE.inkomendeBerichten.remove(MoRE.currentMessage.getMessageId());
				MoRE.currentMessage = null;
			} else {
				finish();
			}
		}
		super.onCreate(savedInstanceState);
	}
}
