/*
 * Drives the health and wearable screens through Robolectric against the BackendStub from
 * StandIn.start, then checks both what the screens show and the rows the stub stored. The health
 * test sets up a GPS fix and an address before the screen opens, then counts uploads as simulated
 * time passes. The wearable tests go through scan, which opens the scanner the list asked for,
 * feeds it camera frames built by frame and hands its result back to the list. answer then presses
 * the bind or unbind confirm dialog.
 */
package com.welmerex.lxy.elder.person;

import static com.welmerex.lxy.elder.person.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.hardware.Camera;
import android.location.*;
import android.view.View;
import android.widget.*;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmerex.lxy.elder.*;
import com.welmerex.lxy.elder.widget.CustomProgressDialog;
import com.welmerex.lxy.elder.fragment.*;
import com.welmerex.lxy.elder.ui.*;
import com.welmerex.lxy.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

/** Jobs 4 and 5: health from the location and the wearable's values; binding a wearable by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class DevicesHealthTest {

    /** Hands the scanner one camera preview frame (NV21), with the QR code of text drawn in, if any. */
    private static void frame(CaptureActivity scanner, String text) throws Exception {
        // The scanner's camera sits in a private field named camera, so it is read by reflection;
        // renaming that field breaks every scan here.
        java.lang.reflect.Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        // The buffer is sized from the camera's own preview size: NV21 holds width*height luma
        // bytes followed by half as many chroma bytes, so a 640x480 preview needs 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes the luma plane white, so a frame without text carries no code and
        // the scanner is expected to keep waiting.
        Arrays.fill(data, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 160; x++) {
                    if (code.get(x, y)) {
                        // Only the luma plane is written: module (x, y) of the 160x160 code goes
                        // to row y+30 and column x+50, so (0, 0) lands at index 30*width+50. The
                        // preview must be at least 210 pixels wide and 190 high for the code to
                        // stay on its own rows inside the buffer.
                        data[(y + 30) * size.width + x + 50] = 0;
                    }
                }
            }
        }
        // Hands the buffer to the preview callback the scanner registered on this camera, the way
        // a real preview frame arrives.
        shadowOf(camera).invokePreviewCallback(data);
    }

    /** Scans from the list: the scanner gets the frames in turn, its result goes back to the list. */
    private static void scan(WearableListActivity list, String... frames) throws Exception {
        list.findViewById(R.id.add_wearable).performClick();
        // The click must start the scanner for a result; that request intent is kept so the answer
        // can be matched to it at the end.
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = open(CaptureActivity.class, request);
        for (String text : frames) {
            // Every frame but the last must leave the scanner open, so a null frame checks that an
            // empty picture is not taken as a scan.
            assertFalse(scanner.isFinishing());
            frame(scanner, text);
            // Runs whatever the scanner posted to the main thread after decoding, before the next
            // frame is sent.
            ShadowLooper.idleMainLooper();
        }
        StandIn.waitFor(scanner::isFinishing);
        // The list gets the scanner's own result code and intent under the original request, as
        // onActivityResult would deliver them.
        shadowOf(list).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void healthShowsAndUploadsTheLocationStepsAndHeartRate() throws Exception {
        final BackendStub backend = StandIn.start();
        StandIn.signIn("13900000301");
        Context context = RuntimeEnvironment.getApplication();
        // The permission and a last known GPS fix are set before the screen opens, so its first
        // locate can return 39.91, 116.4 at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.91);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A static hook on LocationClient supplies the address text; the finally block resets it
        // so later tests in the same process do not see it.
        LocationClient.ADDRESS_FOR_TESTS = "北京市东城区";
        try {
            MockActivity centre = host(MockActivity.genIntent(UserCenterFragment.class, null));
            centre.findViewById(R.id.layout_health).performClick();
            // The controller is kept, not only the activity, so the screen can be paused, stopped
            // and destroyed later in the test.
            ActivityController<MockActivity> screen = Robolectric.buildActivity(MockActivity.class,
                    new Intent(started(centre))).setup();
            MockActivity health = screen.get();
            StandIn.waitFor(() -> backend.table("health").size() == 1);
            JsonObject row = backend.table("health").get(0);
            assertEquals("39.91", row.get("latitude").getAsString());
            assertEquals("116.4", row.get("longitude").getAsString());
            // No wearable is bound for this user, so the uploaded steps and heart rate are both
            // zero.
            assertEquals("0", row.get("daySteps").getAsString());
            assertEquals("0", row.get("heartRate").getAsString());
            View page = health.getWindow().getDecorView();
            assertEquals("北京市东城区", text(page, R.id.location_tv));
            assertEquals("0", text(page, R.id.steps));
            BaiduMap map = ((MapView) health.findViewById(R.id.bmapView)).getMap();
            assertEquals(39.91, map.getMapStatus().target.latitude, 1e-9);
            // The fix shows as a single overlay marker, while the map centre sits on the same
            // coordinates.
            assertEquals(1, map.getOverlays().size());
            assertEquals(116.4, ((MarkerOptions) map.getOverlays().get(0)).getPosition().longitude, 1e-9);

            // located again every 5 s while open; nothing more once the screen is gone
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            StandIn.waitFor(() -> backend.table("health").size() == 2);
            // Once the second upload is in, the screen is taken down; 11 s of idle time covers two
            // more 5 s periods, so a timer still running would add rows and break the count of 2.
            screen.pause().stop().destroy();
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertEquals(2, backend.table("health").size());
        } finally {
            LocationClient.ADDRESS_FOR_TESTS = null;
        }
    }

    @Test
    public void wearableIsBoundFromItsQrCodeAndUnbound() throws Exception {
        final BackendStub backend = StandIn.start();
        StandIn.signIn("13900000302");
        MockActivity centre = host(MockActivity.genIntent(UserCenterFragment.class, null));
        centre.findViewById(R.id.layout_wearable).performClick();
        final WearableListActivity devices = open(WearableListActivity.class, started(centre));
        StandIn.waitFor(() -> devices.findViewById(R.id.no_device).getVisibility() == View.VISIBLE);

        // The first frame is blank and the second carries the code, so binding happens only once a
        // readable code arrives.
        scan(devices, null, "BAND-7731");
        // Confirms the bind dialog the list shows after a scan.
        answer(true);
        final ListView list = list(devices, R.id.list_view);
        StandIn.waitFor(() -> rows(list) == 1);
        assertEquals("watch", text(row(list, 0), R.id.name));
        assertEquals("BAND-7731", backend.table("devices").get(0).get("deviceId").getAsString());

        // Unbinding also goes through a confirm dialog; once it is accepted the list empties and
        // the no-device view shows again.
        row(list, 0).findViewById(R.id.unbindBtn).performClick();
        answer(true);
        StandIn.waitFor(() -> devices.findViewById(R.id.no_device).getVisibility() == View.VISIBLE);
        assertTrue(backend.table("devices").isEmpty());
    }

    @Test
    public void bindAndUnbindGoOutOnlyWhenScannedAndConfirmed() throws Exception {
        final BackendStub backend = StandIn.start();
        StandIn.signIn("13900000303");
        final WearableListActivity devices = open(WearableListActivity.class, null);
        // This list is opened directly, and the scanner is started from add_btn rather than the
        // add_wearable button scan uses.
        devices.findViewById(R.id.add_btn).performClick();
        Intent request = shadowOf(devices).getNextStartedActivityForResult().intent;
        CaptureActivity scanner = open(CaptureActivity.class, request);
        scanner.findViewById(R.id.back).performClick();
        // Back leaves the scanner with RESULT_CANCELED and no data; delivering that to the list
        // must not raise any dialog.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
        shadowOf(devices).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        // a request sent shows the progress dialog first
        scan(devices, "BAND-1");
        // Declining the bind dialog must send nothing, so the latest dialog must not be the
        // progress dialog a request would show.
        answer(false);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        scan(devices, "BAND-2");
        answer(true);
        final ListView list = list(devices, R.id.list_view);
        StandIn.waitFor(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.unbindBtn).performClick();
        // Declining unbind keeps BAND-2 in the devices table.
        answer(false);
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertEquals("BAND-2", backend.table("devices").get(0).get("deviceId").getAsString());

        // A second user scans the code the first already bound; the stub refuses it, the list
        // shows the refusal toast and the devices table still holds one row.
        StandIn.signIn("13900000304");
        final WearableListActivity other = open(WearableListActivity.class, null);
        scan(other, "BAND-2");
        answer(true);
        StandIn.waitFor(() -> "设备已被他人绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.table("devices").size());
    }
}
