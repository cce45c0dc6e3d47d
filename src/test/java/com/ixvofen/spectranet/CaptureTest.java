/*
 * Robolectric tests of the capture screens started from the customer form, and of choosing the
 * biometric reader in Settings. Setup mounts external storage, starts Registration, points the app
 * at the local server and drains the activities Registration started. Each test logs in, opens a
 * job's form and taps a field by its tag. It builds the capture activity from the intent the form
 * started and feeds it synthetic input: touch strokes, a drawn camera photo, or ridge images
 * written to files. It then returns the result to the form and checks saved files, thumbnails,
 * toasts and the audit log. Two shadows make SystemClock.sleep take real time and give
 * FaceDetector a host-side detector.
 */
package com.ixvofen.spectranet;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.garvilia.FutronicScan;
import com.ixvofen.spectranet.shared.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;


import static com.ixvofen.spectranet.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The capture screens the customer form starts, and the biometric device choice in Settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureTest.ShadowFaceDetector.class, CaptureTest.ShadowSleepingClock.class})
public class CaptureTest {
    @Rule
    public final Server web = new Server();

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The drain loop below empties the started-activity queue, so later nextStarted calls see
        // only what each test triggers.
        start(Registration.class, null);
        pointAt(web.server);
        while (shadowOf(app()).getNextStartedActivity() != null) ;
    }

    @Test
    public void evoluteReaderIsPickedPairedAndStored() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Only the phone is bonded at first, so the reader reaches the device list only through
        // the scan broadcast that pickEvolute sends; row 1 is where the test expects it.
        BluetoothDevice phone = bt.getRemoteDevice("00:11:22:33:44:01");
        BluetoothDevice reader = bt.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(reader).setName("EVOLUTE FP");
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt).setBondedDevices(Collections.singleton(phone));

        Settings settings = pickEvolute(reader, 1);
        // The reader accepts the pairing Settings asked for. The stack's state broadcast is repeated
        // because PairTask clears its flag after asking, on its own thread.
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        Intent bonded = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, reader);
        waitFor("pairing", () -> {
            app().sendBroadcast(bonded);
            return "Bluetooth pairing successful".equals(ShadowToast.getTextOfLatestToast());
        });
        // Submitting stores the reader choice, its name, its address and the bonded-state text in
        // AppSettings.
        click(settings, R.id.btn_submit);
        AppSettings stored = settings();
        assertEquals("Evolute", stored.getAppSetting("BIOMETRIC_DEVICE"));
        assertEquals("EVOLUTE FP", stored.getAppSetting("BIO_NAME"));
        assertEquals("00:11:22:33:44:02", stored.getAppSetting("BIO_MAC"));
        assertEquals(getString(R.string.actDiscovery_bond_bonded), stored.getAppSetting("BIO_BOND"));
    }

    @Test
    public void signatureDrawnIsSavedAndShownAsThumbnail() {
        CustomerForm form = openForm();
        Intent asked = tap(form, "AGENT_SIGNATURE");
        SignatureCapture pad = Robolectric.buildActivity(SignatureCapture.class, asked).setup().get();
        // A save before any stroke is refused with a toast and the pad stays open.
        clickText(pad, "Save");
        assertEquals("Please sign before saving", ShadowToast.getTextOfLatestToast());
        // The drawing surface is the first child of the view set as the pad's content.
        ViewGroup screen = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        stroke(screen.getChildAt(0), 20, 20, 200, 120);
        clickText(pad, "Save");
        assertTrue(pad.isFinishing());
        // The image is saved under the job's images folder and named after the field's tag.
        assertTrue(external("KYC_Onboard/images/INS1001/AGENT_SIGNATURE.jpeg").exists());
        giveBack(form, asked, pad);
        // A thumbnail height of 150 shows the form took the returned image.
        assertEquals(150, thumbnail(form, "AGENT_SIGNATURE").getHeight());
    }

    @Test
    public void subscriberPhotoReturnsFaceDistanceOrAsksAgain() throws Exception {
        CustomerForm form = openForm();
        Intent asked = tap(form, "SUBSCRIBER_PHOTO");
        EnrollFaceFromCamera face = Robolectric.buildActivity(EnrollFaceFromCamera.class, asked).setup().get();

        // With no eye-like dark blobs, the shadow detector finds no face and the screen stays open
        // to ask again.
        takePhoto(face, false);
        assertEquals("No face found, please take the photo again", ShadowToast.getTextOfLatestToast());
        assertFalse(face.isFinishing());

        takePhoto(face, true);
        assertEquals(7, shadowOf(face).getResultCode());
        // The two drawn eyes are 60 px apart, so the shadow reports an eye distance of about 60;
        // the delta of 4 absorbs edges softened by JPEG.
        assertEquals(60, shadowOf(face).getResultIntent().getDoubleExtra("Distance", 0), 4);
        giveBack(form, asked, face);
        assertEquals(150, thumbnail(form, "SUBSCRIBER_PHOTO").getHeight());
    }

    @Test
    public void fingerprintFromFutronicBiowolfAndScannerScreenReachesTheForm() throws Exception {
        CustomerForm form = openForm(); // Login makes Futronic the device
        // A 320x480 raw grey frame is written before the scan screen opens; the saved JPEG's
        // height of 480 below shows that this frame was the one captured.
        ridges(external("fingerprint/futronic.raw"), 320, 480, false);
        Intent asked = tap(form, "RT");
        FutronicScan scan = Robolectric.buildActivity(FutronicScan.class, asked).setup().get();
        waitFor("finger image", () -> withText(scan, "Save").isEnabled());
        clickText(scan, "Save");
        assertEquals(50, shadowOf(scan).getResultCode());
        // The scan screen writes the JPEG's path into the FilePath extra of the very intent the
        // form started.
        assertEquals(external("KYC_Onboard/images/INS1001/RT.jpeg").getAbsolutePath(), asked.getStringExtra("FilePath"));
        assertEquals(480, BitmapFactory.decodeFile(asked.getStringExtra("FilePath")).getHeight());
        giveBack(form, asked, scan); // its WSQ step: the unlicensed SDK refuses, the finger stays unaccepted
        assertFalse(external("KYC_Onboard/images/INS1001/RT.wsq").exists());
        assertNotEquals(480, thumbnail(form, "RT").getHeight());
        // The refusal shows only in the audit log on external storage.
        assertTrue(read(external("KYC_Onboard/AuditLog.txt")).contains("NotActivatedException"));

        // Biowolf MB05: the reader's own app leaves finger.bmp and finger.wsq; the quality check's licence is refused.
        Settings settings = openSettings();
        ((Spinner) settings.findViewById(R.id.spi_biometric)).setSelection(3);
        // idle lets the spinner's selection listener run before Settings is submitted.
        idle();
        click(settings, R.id.btn_submit);
        Intent readerApp = tap(form, "LT");
        // With spinner position 3 chosen, tapping LT starts a separate reader app instead of an
        // in-app screen.
        assertEquals("com.technocrat.java.api.fingerprint.basic", readerApp.getComponent().getPackageName());
        ridges(external("Android/.Technocrat/finger.bmp"), 256, 360, true);
        // These are the files the reader app would leave; they are written before its result is
        // delivered, and the wsq bytes are arbitrary.
        Files.write(external("Android/.Technocrat/finger.wsq").toPath(), new byte[] {1, 2, 3});
        shadowOf(form).receiveResult(readerApp, Activity.RESULT_OK, null);
        // The quality check runs behind a dialog, and the wait ends when that dialog is dismissed.
        waitFor("quality check", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(360, BitmapFactory.decodeFile(external("KYC_Onboard/images/INS1001/LT.jpeg").getPath()).getHeight());
        assertNotEquals(360, thumbnail(form, "LT").getHeight());

        // The generic scanner screen captures through the SDK's device manager, whose licence is refused.
        Activity scanner = Robolectric.buildActivity(EnrollFingerFromScanner.class, asked).setup().get();
        // The refusal message names the component whose licence was refused.
        assertNotNull(withText(scanner, scanner.getString(R.string.format_not_activated, "Devices.FingerScanners")));
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void fingerprintFromTcs2ReachesTheFormAndItsWsqStepIsRefused() throws Exception {
        // Only the form's intent is kept, so the form can be reopened after the reader is changed
        // in Settings.
        Intent job = openForm().getIntent();
        Settings settings = openSettings();
        ((Spinner) settings.findViewById(R.id.spi_biometric)).setSelection(2);
        idle();
        click(settings, R.id.btn_submit);
        CustomerForm form = start(CustomerForm.class, job).get(); // the form makes its TCS2 objects as it opens

        tap(form, "RT"); // powers the reader on, then takes the image 5 s after asking for a finger
        waitFor("reader", () -> "OpenDevice() = OK".equals(ShadowToast.getTextOfLatestToast()));
        // idleFor moves the main looper's clock 5 s ahead, so the delayed capture runs without a
        // real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // No frame file exists yet at this point, and the capture reports that it got no image.
        assertEquals("Can't get image !", ShadowToast.getTextOfLatestToast());

        ridges(external("fingerprint/tcs2.raw"), 256, 360, false);
        // The audit log is removed so that the check at the end sees only this second capture's
        // entries.
        external("KYC_Onboard/AuditLog.txt").delete();
        tap(form, "RT");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("GetImage() = OK", ShadowToast.getTextOfLatestToast());
        Bitmap jpeg = BitmapFactory.decodeFile(external("KYC_Onboard/images/INS1001/RT.jpeg").getPath());
        assertEquals(360, jpeg.getHeight());
        assertTrue(Color.red(jpeg.getPixel(5, 0)) > 200); // a ridge of the finger, not an empty buffer
        // its WSQ step: the unlicensed SDK refuses, the finger stays unaccepted
        assertFalse(external("KYC_Onboard/images/INS1001/RT.wsq").exists());
        assertNotEquals(360, thumbnail(form, "RT").getHeight());
        assertTrue(read(external("KYC_Onboard/AuditLog.txt")).contains("NotActivatedException"));
    }

    @Test
    public void fingerprintFromEvoluteIsRefusedByItsLibraryLicence() throws Exception {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = bt.getRemoteDevice("00:11:22:33:44:02");
        // Here the reader is the only bonded device, so row 0 of the list picks it with no scan
        // broadcast needed.
        shadowOf(reader).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(bt).setBondedDevices(Collections.singleton(reader));
        Intent job = openForm().getIntent();
        click(pickEvolute(null, 0), R.id.btn_submit);
        ridges(external("fingerprint/evolute.raw"), 256, 360, false);

        // The form activates the Evolute library as it opens; the app's licence file is not a full one.
        CustomerForm form = start(CustomerForm.class, job).get();
        tap(form, "RT");
        waitFor("capture", () -> "Peripheral is inactive".equals(ShadowToast.getTextOfLatestToast()));
        // The reader counts as connected even though capture is refused, and no image file is
        // written.
        assertTrue(((BiometricsTutorialsApp) form.getApplication()).isConnected());
        assertFalse(external("KYC_Onboard/images/INS1001/RT.jpeg").exists());
    }

    @Test
    public void fingerprintFromBcxReachesTheFormAndItsWsqStepIsRefused() throws Exception {
        gpsFix();
        CustomerForm form = openForm();
        // The form gets a location fix as it opens, then asks for its licences (refused); the BCX
        // capture shows its progress in the dialog that licensing made.
        awaitLicenceRefusal();

        Settings settings = openSettings();
        ((Spinner) settings.findViewById(R.id.spi_biometric)).setSelection(1);
        idle();
        click(settings, R.id.btn_submit);
        ridges(external("fingerprint/bcx.bmp"), 256, 360, true);
        assertTrue(field(form, "RT").performClick()); // opens the reader, asks for a finger, captures 5 s later
        File jpeg = external("KYC_Onboard/images/INS1001/RT.jpeg");
        // Capture follows a delay, so the test polls until the JPEG appears.
        waitFor("finger image", jpeg::exists);
        assertEquals(360, BitmapFactory.decodeFile(jpeg.getPath()).getHeight());
        // its WSQ step: the unlicensed SDK refuses, the finger stays unaccepted
        assertFalse(external("KYC_Onboard/images/INS1001/RT.wsq").exists());
        assertNotEquals(360, thumbnail(form, "RT").getHeight());
        assertTrue(read(external("KYC_Onboard/AuditLog.txt")).contains("NotActivatedException"));
    }

    /** Settings: the user picks Evolute, a device may turn up in the scan, and the user picks a row of the list. */
    private static Settings pickEvolute(BluetoothDevice found, int row) {
        Settings settings = openSettings();
        ((Spinner) settings.findViewById(R.id.spi_biometric)).setSelection(4);
        // nextActivity returns the intent Settings started for the device list, using the label in
        // failure messages.
        Intent scan = nextActivity(settings, "device list");
        BluetoothScan list = Robolectric.buildActivity(BluetoothScan.class, scan).setup().get();
        if (found != null) {
            // The found broadcast also carries an RSSI extra, as discovery results do.
            app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
            idle();
        }
        ((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, row, row);
        // The list row is clicked with the row number as both position and id, and the list
        // screen's result then goes back to Settings.
        giveBack(settings, scan, list);
        return settings;
    }

    /** A finger for the stand-in readers: slanted ridges, w x h grey bytes or a 24-bit BMP. */
    private static void ridges(File f, int w, int h, boolean bmp) throws Exception {
        // BMP rows are padded to a multiple of 4 bytes and follow a 54-byte header (14 file plus
        // 40 info). For w=256 a row is 768 bytes with no padding; w=255 would give 765 rounded up
        // to 768.
        int row = bmp ? (w * 3 + 3) & ~3 : w, head = bmp ? 54 : 0;
        ByteBuffer b = ByteBuffer.allocate(head + row * h).order(ByteOrder.LITTLE_ENDIAN);
        if (bmp) {
            // The header holds the file size, pixel offset 54, info size 40, width, a positive
            // height (so rows run bottom-up), 1 plane, 24 bits, no compression and the image size,
            // with resolution and palette fields left at zero.
            b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(54).putInt(40).putInt(w).putInt(h)
                    .putShort((short) 1).putShort((short) 24).putInt(0).putInt(row * h).putInt(0).putInt(0).putInt(0).putInt(0);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Grey varies as 128 plus or minus 100 along a sine of x + y/2, repeating about
                // every 19 px, which slants the ridges. Values above 127 wrap in the signed byte
                // but keep the same unsigned bits.
                byte grey = (byte) (128 + 100 * Math.sin((x + y / 2.0) / 3.0));
                // All three channels get the same grey, so BMP's blue-green-red order does not
                // matter.
                if (bmp) b.put(head + y * row + 3 * x, grey).put(head + y * row + 3 * x + 1, grey).put(head + y * row + 3 * x + 2, grey);
                else b.put(y * w + x, grey);
            }
        }
        Files.write(f.toPath(), b.array());
    }

    /** The camera app: the next camera request of the face screen gets a 400x400 photo, with or without a face. */
    private static void takePhoto(Activity face, boolean withFace) throws Exception {
        Intent camera = nextStarted(face);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(photo);
        Paint p = new Paint();
        // The background's channel sum of 490 is far above the darkness limit.
        c.drawColor(Color.rgb(120, 160, 210));
        p.setColor(Color.rgb(60, 50, 40));
        // The stripe's sum of 150 is dark, but at 400x30 it fails the detector's roundness test,
        // so it never counts as an eye.
        c.drawRect(0, 300, 400, 330, p);
        if (withFace) {
            p.setColor(Color.rgb(224, 176, 144));
            // The skin oval's sum of 544 is not dark, so only the two eyes on it form blobs.
            c.drawOval(120, 80, 280, 300, p);
            p.setColor(Color.rgb(30, 20, 20));
            // Eyes of radius 10 at x 170 and 230 make 21 px blobs 60 px apart, within the 2 to 8
            // widths the detector accepts.
            c.drawCircle(170, 160, 10, p);
            c.drawCircle(230, 160, 10, p);
        }
        File file = File.createTempFile("photo", ".jpeg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The photo is served at the URI the screen put in EXTRA_OUTPUT, where a camera app would
        // have written it.
        Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(face.getContentResolver()).registerInputStream(target, new FileInputStream(file));
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
    }

    /** Logs in as agent1 (Dashboard fetches the template) and opens job INS1001's form as ValidateNIN does. */
    private CustomerForm openForm() {
        Activity login = start(Login.class, null).get();
        Intent toDashboard = logIn(login, "agent1", "Agent@123");
        bindMessengerService();
        // The drain loop after Dashboard starts clears every activity the login screen started, so
        // the first tap's nextStarted returns the capture screen.
        startDashboard(toDashboard);
        while (nextStarted(login) != null) ;
        // These extras tie the form to job INS1001, so its captures land under
        // KYC_Onboard/images/INS1001.
        Intent form = new Intent().putExtra("From", 1).putExtra("TemplateKey", "Spectranet")
                .putExtra("INSTANCE_ID", "INS1001").putExtra("USER_ID", "1001").putExtra("MESSAGE_ID", "MSG1001")
                .putExtra("START_DATE", "01-12-2026 09:00:00").putExtra("STAGE", "INIT")
                .putExtra("SUBSCRIBER_TYPE", "PREPAID").putExtra("hashmap", new HashMap<String, String>());
        return start(CustomerForm.class, form).get();
    }

    private static View field(Activity form, String name) {
        // Form fields are found by the tag that holds their field name.
        return form.getWindow().getDecorView().findViewWithTag(name);
    }

    private static Bitmap thumbnail(Activity form, String name) {
        // Only works on fields shown as an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) field(form, name)).getDrawable()).getBitmap();
    }

    /** Taps a form field and returns the capture screen it asked for. */
    private static Intent tap(Activity form, String name) {
        assertTrue(field(form, name).performClick());
        idle();
        // Gives null when the tap started no activity.
        return nextStarted(form);
    }

    private static void giveBack(Activity form, Intent asked, Activity screen) {
        // The screen's own result code and intent are handed back to the form unchanged.
        shadowOf(form).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static View withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view whose text matches is returned, or null when none does.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void clickText(Activity a, String text) {
        // The searched text is used as the assertion message.
        assertTrue(text, withText(a, text).performClick());
        idle();
    }

    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        // All three events share the down time t and come 10 ms apart, drawing one straight line
        // from (x0, y0) to (x1, y1).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** SystemClock.sleep waits as on a device (Robolectric only moves its clock), so PairTask's wait for the bond is real. */
    @Implements(SystemClock.class)
    public static class ShadowSleepingClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                // The real sleep lets other threads make progress; Robolectric's clock is then
                // advanced by the same amount, so clock readers see the wait too.
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the clock still advances.
                Thread.currentThread().interrupt();
            }
            ShadowPausedSystemClock.sleep(millis);
        }
    }

    /**
     * The host's part of android.media.FaceDetector, whose native detector the host lacks: it looks
     * for a pair of dark, round, equally sized blobs side by side (the eyes) and reports their midpoint
     * and distance.
     */
    @Implements(FaceDetector.class)
    public static class ShadowFaceDetector {
        /**
         * Holds the midpoint x, midpoint y and eye distance from the last fft_detect; fft_get_face
         * reads it, so it is only valid after a detect that found a face.
         */
        private float[] eyes;

        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            eyes = findEyes(bitmap);
            // At most one face is ever reported.
            return eyes == null ? 0 : 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            // Confidence is set to the threshold itself, so the face counts as found.
            ReflectionHelpers.setField(face, "mConfidence", FaceDetector.Face.CONFIDENCE_THRESHOLD);
            ReflectionHelpers.setField(face, "mMidPointX", eyes[0]);
            ReflectionHelpers.setField(face, "mMidPointY", eyes[1]);
            ReflectionHelpers.setField(face, "mEyesDist", eyes[2]);
        }

        private static float[] findEyes(Bitmap b) {
            int w = b.getWidth(), h = b.getHeight();
            int[] px = new int[w * h];
            b.getPixels(px, 0, w, 0, 0, w, h);
            boolean[] seen = new boolean[w * h];
            List<float[]> blobs = new ArrayList<>(); // centre x, centre y, width, height, area
            // Each unseen dark pixel starts a flood fill over 4-connected dark neighbours, with
            // the deque used as a stack; seen keeps any pixel from being counted twice.
            for (int start = 0; start < px.length; start++) {
                if (seen[start] || !dark(px[start])) continue;
                int minX = w, maxX = 0, minY = h, maxY = 0, area = 0;
                long sumX = 0, sumY = 0;
                ArrayDeque<Integer> todo = new ArrayDeque<>();
                todo.push(start);
                seen[start] = true;
                while (!todo.isEmpty()) {
                    int p = todo.pop(), x = p % w, y = p / w;
                    area++; sumX += x; sumY += y;
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x); minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                    // Left and right neighbours are guarded at the row edges so the fill cannot
                    // wrap onto the next row; up and down indexes past either end are caught by
                    // the bounds check below.
                    for (int q : new int[] {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w}) {
                        if (q >= 0 && q < px.length && !seen[q] && dark(px[q])) {
                            seen[q] = true;
                            todo.push(q);
                        }
                    }
                }
                // For an eye of radius 10 the box is 21x21 with about 314 pixels, above 20 and
                // above half of 441, so it passes; the 400x30 stripe fails the ratio test.
                float bw = maxX - minX + 1, bh = maxY - minY + 1;
                // round and filled: a bounding box near square, at least half covered
                if (area >= 20 && bw / bh < 1.5f && bh / bw < 1.5f && area >= bw * bh / 2) {
                    blobs.add(new float[] {(float) sumX / area, (float) sumY / area, bw, bh, area});
                }
            }
            for (float[] a : blobs) {
                for (float[] c : blobs) {
                    float dx = c[0] - a[0], dy = Math.abs(c[1] - a[1]);
                    // c must lie 2 to 8 of a's widths to the right of a, nearly level (dy under a
                    // fifth of dx), with areas within a factor of 2. For eyes at x 170 and 230 on
                    // y 160, dx is 60 (between 42 and 168) and dy is 0, giving midpoint (200, 160)
                    // and distance 60.
                    if (dx > 2 * a[2] && dx < 8 * a[2] && dy < dx / 5 && c[4] < 2 * a[4] && a[4] < 2 * c[4]) {
                        return new float[] {(a[0] + c[0]) / 2, (a[1] + c[1]) / 2, dx};
                    }
                }
            }
            return null;
        }

        private static boolean dark(int argb) {
            // Dark means an RGB sum below 210, an average under 70 per channel.
            return Color.red(argb) + Color.green(argb) + Color.blue(argb) < 3 * 70;
        }
    }
}
