package com.evdevan;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;
import android.os.Parcelable;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SerialLinkTest extends AppTestBase {

    private ServiceController<SerialPortService> service;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private static UsbDevice arduino() {
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 100);
        configuration.setInterfaces(new Parcelable[]{data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 9025, 67, 2, 0, 0, "Arduino", "Uno", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** Plugs the Arduino in; the app asks for USB permission and, once it is given, opens the port. */
    private ShadowUsbDeviceConnection attachArduino(MainActivity main) throws Exception {
        shadowOf(main.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(arduino(), true);
        main.onNewIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));

        PendingIntent permission = PendingIntent.getService(main.getApplicationContext(), 0,
                new Intent(main.getApplicationContext(), SerialPortService.class), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(permission);
        permission.send();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(SerialPortService.class, start).create().startCommand(0, 1);
        Object port = ReflectionHelpers.getField(service.get(), "usbPort");
        assertNotNull(port);
        return shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(port, "connection"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What the app has written to the link so far, without waiting for more. */
    private static byte[] sent(InputStream link) throws Exception {
        byte[] bytes = new byte[link.available()];
        link.read(bytes);
        return bytes;
    }

    @Test
    public void attachedArduinoOpensSerialLinkAndCloudHearsIt() throws Exception {
        MainActivity main = signedInMain();
        attachArduino(main);
        assertEquals("connected", cloud("arduino"));
        assertEquals("usb", cloud("link"));

        shadowOf(main.getSystemService(UsbManager.class)).removeUsbDevice(arduino());
        idle(MainActivity.TIME_TO_UPDATE_GPS_LOCATION);
        assertEquals("disconnected", cloud("arduino"));
    }

    @Test
    public void drivingButtonSendsCommandOnPressAndStopOnRelease() throws Exception {
        MainActivity main = startMain();
        InputStream link = attachArduino(main).getOutgoingDataStream();

        touch(main.btForward, MotionEvent.ACTION_DOWN);
        idle(0);
        assertArrayEquals("112001200;\u0003".getBytes(), sent(link));
        touch(main.btForward, MotionEvent.ACTION_UP);
        idle(0);
        assertArrayEquals("0;\u0003".getBytes(), sent(link));
    }

    @Test
    public void robotSensorFrameReachesCloud() throws Exception {
        MainActivity main = signedInMain();
        attachArduino(main).writeIncomingData("a25b".getBytes());
        await(() -> "25".equals(cloud("sensors")));
    }

    @Test
    public void bluetoothToggleConnectsToPairedModuleAndXxDropsIt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        MainActivity main = signedInMain();
        touch(main.tgBluetooth, MotionEvent.ACTION_DOWN);
        touch(main.tgBluetooth, MotionEvent.ACTION_UP);
        idle(0);

        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(SerialPortService.class, start).create().startCommand(0, 1);
        await(() -> Global.BT_STATE != 0);
        idle(30000);
        assertEquals("connected", cloud("arduino"));
        assertEquals("blue", cloud("link"));

        BluetoothSocket socket = ReflectionHelpers.getField(service.get(), "btSocket");
        RamblebotBaseActivity.sendBroadcastString("0;", main);
        idle(0);
        assertArrayEquals("0;\u0003".getBytes(), sent(shadowOf(socket).getOutputStreamSink()));

        touch(main.tgBluetooth, MotionEvent.ACTION_DOWN);
        idle(0);
        assertEquals(0, Global.BT_STATE);
        assertEquals("off", main.dh.mGetBluetoothConfig().getString(0));
    }
}
