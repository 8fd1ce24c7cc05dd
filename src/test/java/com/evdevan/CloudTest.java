package com.evdevan;

import android.Manifest;
import android.content.Intent;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppTestBase {

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void cloudActionGoesToRobotAndVideocamToCamera() {
        signedInMain();
        broadcasts().clear();

        controllerWrites("action", "112001200;");
        Intent send = broadcasts().get(broadcasts().size() - 1);
        assertEquals(RamblebotBaseActivity.SEND_DATA_INTENT, send.getAction());
        assertArrayEquals("112001200;\u0003".getBytes(), send.getByteArrayExtra(RamblebotBaseActivity.DATA_EXTRA_SEND));
        controllerWrites("action", null);

        controllerWrites("videocam", "on");
        assertEquals("com.puckbot.intent.action.SEND_CAMERA", broadcasts().get(broadcasts().size() - 1).getAction());
    }

    @Test
    public void statusLoopReportsGpsBatteryAndNetwork() {
        phoneAt(41.5, 2.25);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity main = signedInMain();
        controllerWrites("gpsbot", "on");
        idle(MainActivity.TIME_TO_START_GET_GPS_LOCATION + MainActivity.TIME_TO_UPDATE_GPS_LOCATION);

        assertEquals("41.5, 2.25", cloud("gps"));
        assertEquals("41.5, 2.25", main.tvGPSLocation.getText().toString());
        assertEquals("50,0|off", cloud("battery"));
        assertEquals("mobile network", cloud("network"));
        assertEquals("connected", cloud("net"));
        assertEquals("disconnected", cloud("arduino"));

        Firebase.goOffline();
        assertEquals("disconnected", cloud("net"));

        // once the screen is destroyed the loop stops
        main.onDestroy();
        Firebase.goOffline();
        idle(MainActivity.TIME_TO_UPDATE_GPS_LOCATION);
        assertEquals("disconnected", cloud("net"));
    }

    @Test
    public void onlyWholeShortSensorFramesReachCloud() {
        signedInMain();
        for (String bytes : Arrays.asList("a12", "3b", "a4\u00035b", "a" + "9".repeat(31) + "b", "a7b")) {
            Intent received = new Intent(RamblebotBaseActivity.DATA_RECEIVED_INTENT);
            received.putExtra(RamblebotBaseActivity.DATA_EXTRA_REC, bytes.getBytes());
            RuntimeEnvironment.getApplication().sendBroadcast(received);
            idle(0);
            if (bytes.equals("3b")) assertEquals("123", cloud("sensors"));
        }
        // a frame cut by ETX and one of 32 characters or more are dropped
        assertEquals("7", cloud("sensors"));
    }
}
