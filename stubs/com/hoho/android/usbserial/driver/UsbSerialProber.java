package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the usb-serial-for-android driver library, which no registry here serves: every device
 * that UsbManager lists gets a driver with one port (see UsbSerialPort).
 */
public class UsbSerialProber {

    private static final UsbSerialProber defaultProber = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return defaultProber;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) drivers.add(new UsbSerialDriver(device));
        return drivers;
    }
}
