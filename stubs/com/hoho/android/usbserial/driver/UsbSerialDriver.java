package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

/** Stand-in for the USB serial driver library's driver of one device (see UsbSerialProber). */
public class UsbSerialDriver {

    private final UsbDevice device;
    private final List<UsbSerialPort> ports;

    UsbSerialDriver(UsbDevice device) {
        this.device = device;
        ports = Collections.singletonList(new UsbSerialPort(this));
    }

    public UsbDevice getDevice() {
        return device;
    }

    public List<UsbSerialPort> getPorts() {
        return ports;
    }
}
