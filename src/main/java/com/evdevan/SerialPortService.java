/*
 * Carries bytes between the app and the robot over one serial link, chosen each time the service
 * is started. Global.BLUETOOTH 0 opens the first USB serial port found, and any other value starts
 * a thread that connects to a paired Bluetooth device. A receiver registered for the service's
 * whole lifetime writes each SEND_DATA broadcast's bytes to the Bluetooth socket if one is
 * connected, otherwise to the USB port. Reader threads turn every chunk read from either link into
 * a DATA_RECEIVED broadcast. The fields usbPort and btSocket are the shared state: clearing one
 * stops its reader and its writes, and onDestroy closes both.
 */
package com.evdevan;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 
 * <br>
 * Serial link to the robot's Arduino, over USB or over a paired Bluetooth module:
 * writes the SEND_DATA broadcasts to the link and broadcasts what the robot sends as DATA_RECEIVED
 * 
 */
public class SerialPortService extends Service {

	private static final String TAG = SerialPortService.class.getSimpleName();
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Milliseconds allowed for each USB write.
	 */
	private static final int WRITE_TIMEOUT = 1000;

	private UsbSerialPort usbPort;
	/**
	 * Volatile because the connect thread sets it while the receiver reads it on the main thread.
	 */
	private volatile BluetoothSocket btSocket;
	private Thread btThread;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mSendReceiver, new IntentFilter(RamblebotBaseActivity.SEND_DATA_INTENT));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// USB is opened at most once while a port is held, and a repeated start in Bluetooth mode
		// starts no second connect thread while the first is alive.
		if (Global.BLUETOOTH == 0) {
			if (usbPort == null) mOpenUsb();
		} else if (btThread == null || !btThread.isAlive()) {
			btThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mConnectBluetooth();
				}
			});
			btThread.start();
		}
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mSendReceiver);
		mCloseBluetooth();
		mCloseUsb();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void mOpenUsb() {
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
		// With no USB serial device attached nothing is opened, and writes go nowhere.
		if (drivers.isEmpty()) return;

		// Only the first port of the first driver found is used.
		final UsbSerialPort port = drivers.get(0).getPorts().get(0);
		UsbDeviceConnection connection = usbManager.openDevice(port.getDriver().getDevice());
		if (connection == null) return;                       // no permission yet
		try {
			port.open(connection);
		} catch (IOException e) {
			Log.e(TAG, "USB port not opened", e);
			connection.close();
			return;
		}
		// Set before the reader starts, so the loop condition holds from its first read.
		usbPort = port;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[64];
				try {
					// The reader compares identity, not null, so it stops after its next read once
					// mCloseUsb clears the field or another port replaces it.
					while (usbPort == port) {
						int n = port.read(buffer, 0);
						if (n > 0) mBroadcastReceived(buffer, n);
					}
				} catch (IOException e) {
					Log.d(TAG, "USB link closed");
				}
			}
		}).start();
	}

	private void mCloseUsb() {
		UsbSerialPort port = usbPort;
		// Cleared before closing, so the reader loop and the receiver stop using the port.
		usbPort = null;
		if (port != null) try {
			port.close();
		} catch (IOException e) {
			Log.e(TAG, "USB port not closed", e);
		}
	}

	// connects to the first paired module that answers on the serial port profile, then reads from it
	private void mConnectBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) return;
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			boolean connected = false;
			try {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
				// Discovery is cancelled first because a running scan slows down a connection.
				adapter.cancelDiscovery();
				socket.connect();
				// Marks that this device answered, so a later read error ends the search instead
				// of moving on to the next device.
				connected = true;
				btSocket = socket;
				Global.BT_STATE = 1;

				InputStream in = socket.getInputStream();
				byte[] buffer = new byte[64];
				int n;
				while ((n = in.read(buffer)) > 0) mBroadcastReceived(buffer, n);
			} catch (IOException e) {
				Log.d(TAG, "Bluetooth link to " + device.getAddress() + " closed");
			}
			// A device that fails to connect leaves connected false and the loop goes on. If none
			// connects, the method returns with btSocket still null.
			if (connected) {
				mCloseBluetooth();
				return;
			}
		}
	}

	private void mCloseBluetooth() {
		BluetoothSocket socket = btSocket;
		// Cleared first so the receiver stops writing to the socket; BT_STATE is set to 0 even
		// when there was no socket.
		btSocket = null;
		Global.BT_STATE = 0;
		if (socket != null) try {
			socket.close();
		} catch (IOException e) {
			Log.e(TAG, "Bluetooth socket not closed", e);
		}
	}

	private void mBroadcastReceived(byte[] buffer, int length) {
		Intent intent = new Intent(RamblebotBaseActivity.DATA_RECEIVED_INTENT);
		// The copy holds only the bytes read, for example 5 of the 64-byte buffer, since the next
		// read reuses the buffer.
		intent.putExtra(RamblebotBaseActivity.DATA_EXTRA_REC, Arrays.copyOf(buffer, length));
		sendBroadcast(intent);
	}

	private final BroadcastReceiver mSendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] data = intent.getByteArrayExtra(RamblebotBaseActivity.DATA_EXTRA_SEND);
			if (data == null) return;
			// back to USB: drop the Bluetooth link
			if (Arrays.equals(data, RamblebotBaseActivity.messagePacketFromString("x_x"))) {
				mCloseBluetooth();
				return;
			}
			try {
				BluetoothSocket socket = btSocket;
				// Bluetooth wins over USB when both are set; with neither, the data is dropped.
				if (socket != null) socket.getOutputStream().write(data);
				else if (usbPort != null) usbPort.write(data, WRITE_TIMEOUT);
			} catch (IOException e) {
				Log.e(TAG, "not written to the serial link", e);
			}
		}
	};
}
