/*
 * Serializable holder pairing a display name with a USB serial port; default serialization also
 * writes the port, so a non-null port must itself be serializable.
 */
package com.evdevan;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.Serializable;

public class ItemUsbPort implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private UsbSerialPort usbPort;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public UsbSerialPort getUsbPort() {
		return usbPort;
	}

	public void setUsbPort(UsbSerialPort usbPort) {
		this.usbPort = usbPort;
	}

}
