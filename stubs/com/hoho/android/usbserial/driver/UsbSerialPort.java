package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for the USB serial driver library's port (see UsbSerialProber): it claims the device's
 * interface with a bulk IN and a bulk OUT endpoint, writes with bulk transfers and reads through a
 * UsbRequest on the IN endpoint.
 */
public class UsbSerialPort {

    private final UsbSerialDriver driver;
    private UsbDeviceConnection connection;
    private UsbEndpoint writeEndpoint;
    private UsbRequest readRequest;

    UsbSerialPort(UsbSerialDriver driver) {
        this.driver = driver;
    }

    public UsbSerialDriver getDriver() {
        return driver;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        UsbDevice device = driver.getDevice();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint in = null, out = null;
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) in = endpoint;
                else out = endpoint;
            }
            if (in != null && out != null && connection.claimInterface(usbInterface, true)) {
                UsbRequest request = new UsbRequest();
                if (!request.initialize(connection, in)) throw new IOException("no read request");
                this.connection = connection;
                writeEndpoint = out;
                readRequest = request;
                return;
            }
        }
        throw new IOException("no serial interface on " + device.getDeviceName());
    }

    public int write(byte[] src, int timeout) throws IOException {
        int written = connection.bulkTransfer(writeEndpoint, src, src.length, timeout);
        if (written < 0) throw new IOException("write failed");
        return written;
    }

    /** Waits for the next byte; the timeout is not used. */
    public int read(byte[] dest, int timeout) throws IOException {
        // Only one byte is asked for on each call, so a caller gets at most one byte even with a
        // larger buffer, unlike the library's read, which can fill the whole buffer at once.
        ByteBuffer buffer = ByteBuffer.wrap(dest, 0, 1);
        if (!readRequest.queue(buffer) || connection.requestWait() != readRequest) throw new IOException("read failed");
        return buffer.position();
    }

    public void close() throws IOException {
        readRequest.close();
        connection.close();
    }
}
