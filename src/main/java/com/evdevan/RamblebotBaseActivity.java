/*
 * Base activity giving subclasses the broadcast action and extra names for serial data exchange.
 * It also has a helper that turns a text command into an ASCII packet ended by byte 3 (ETX) and
 * broadcasts it.
 */
package com.evdevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RamblebotBaseActivity extends Activity {

	static final String SEND_DATA_INTENT = "com.ramblebot.intent.action.SEND_DATA";
	static final String DATA_SENT_INTERNAL_INTENT = "com.ramblebot.internal.intent.action.DATA_SENT";
	static final String DATA_RECEIVED_INTENT = "com.ramblebot.intent.action.DATA_RECEIVED";
	static final String DATA_EXTRA_REC = "com.ramblebot.intent.extra.DATA_REC";
	static final String DATA_EXTRA_SEND = "com.ramblebot.intent.extra.DATA_SEND";
	static final String DATA_EXTRA_SERIAL_PORT = "com.ramblebot.intent.extra.DATA_EXTRA_SERIAL_PORT";

	/**
	 * If packet creation fails, the extra is null but the broadcast is still sent.
	 */
	public static void sendBroadcastString(String message, Context ctx) {
        Intent intent = new Intent();
        intent.setAction(SEND_DATA_INTENT);
		intent.putExtra(DATA_EXTRA_SEND, messagePacketFromString(message));
		ctx.sendBroadcast(intent);
    }

	/**
	 * Appends one terminator byte to the ASCII bytes. For example, "F" becomes {0x46, 0x03},
	 * length 1 + 1 = 2. Any exception, such as a null message, returns null.
	 */
	public static byte[] messagePacketFromString(String message) {
		try {
			byte[] packet = message.getBytes("US-ASCII");

			byte[] etx = { (byte) 3 };

			int CommandLength = packet.length + 1;

			byte[] buffer = new byte[CommandLength];
			System.arraycopy(packet, 0, buffer, 0, packet.length);
			System.arraycopy(etx, 0, buffer, packet.length, 1);

			return buffer;

		} catch (Exception ex) {
			return null;
		}
	}
}
