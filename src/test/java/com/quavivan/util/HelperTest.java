/*
 * Tests the Helper and ObbHelper rules that the app relies on. These cover bit flags in an int, a
 * device id with a stored fallback, the network type, file copying, package and resource lookups,
 * URL hosts and timestamps. They also cover the OBB tag files and where the expansion file is
 * looked up. Each test uses the Robolectric application context, and files go in a per-test
 * temporary folder.
 */
package com.quavivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import com.quavivan.obb.ObbHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Helper and ObbHelper rules that the app's calls rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bitFlagsSetClearAndRead() {
        // 6 is binary 110. Setting bit 0 gives 111, which is 7. Clearing bit 2 gives 010, which is
        // 2. A value of 5 at bit 1 leaves 6 as it was.
        assertEquals(7, Helper.updateNumberByIndex(6, 0, 1));
        assertEquals(2, Helper.updateNumberByIndex(6, 2, 0));
        assertEquals(6, Helper.updateNumberByIndex(6, 1, 5));
        // Reads one bit: bit 1 of 110 is 1, and bit 0 is 0.
        assertEquals(1, Helper.getNumberByIndex(6, 1));
        assertEquals(0, Helper.getNumberByIndex(6, 0));
    }

    @Test
    public void deviceIdFallsBackToAStoredIdAndSkipsKnownBadIds() {
        // The first call stores an id under "device_id", and later calls return that same id.
        String stored = Helper.getDeviceID(context);
        assertEquals(stored, Helper.getDeviceID(context));
        assertEquals(stored, Helper.getMitalioValue(context, "device_id"));

        // Both of these ANDROID_ID values make getDeviceID fall back to the stored id; only the
        // third value is returned as it is.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(stored, Helper.getDeviceID(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0000");
        assertEquals(stored, Helper.getDeviceID(context));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", Helper.getDeviceID(context));
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is mobile, so the type is WWAN; with no active
        // network it becomes NONE.
        assertEquals("WWAN", Helper.getNetworkType(context));
        assertTrue(Helper.isWWANAvailable(context));
        assertFalse(Helper.isWifiAvailable(context));
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("NONE", Helper.getNetworkType(context));
        assertFalse(Helper.isWWANAvailable(context));
    }

    @Test
    public void copyFileOverwritesAndSkipsAMissingSource() throws Exception {
        File source = temp.newFile("source");
        File dest = temp.newFile("dest");
        Files.write(source.toPath(), new byte[3000]);
        Files.write(dest.toPath(), "old and longer than nothing".getBytes(StandardCharsets.UTF_8));
        // The 27-byte dest is replaced by all 3000 bytes of the source.
        Helper.copyFile(source, dest);
        assertEquals(3000, dest.length());
        // With a missing source, the path overload leaves dest untouched and does not throw.
        Helper.copyFile(new File(temp.getRoot(), "missing").getPath(), dest.getPath());
        assertEquals(3000, dest.length());
    }

    @Test
    public void packageFactsResourcesAndTips() {
        // These values come from the manifest of the build under test.
        assertEquals("1.6.22", Helper.getVersionName(context));
        assertEquals(1006022, Helper.getVersionCode(context));
        // A missing meta key gives "" rather than null, and a missing resource name gives 0.
        assertEquals("", Helper.getAppMeta(context, "NO_SUCH_KEY"));
        assertEquals(0, Helper.getResID(context, "string", "no_such_string"));
        assertNotEquals(0, Helper.getDrawableID(context, "game_splash_bg"));
        Helper.shortResTips(context, "game_s_exit");
        assertEquals(context.getString(Helper.getResID(context, "string", "game_s_exit")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlsAndTimestamps() {
        assertEquals("localhost", Helper.getHostName("http://localhost:38080/usdk/buildSDK/versionupdate"));
        // A URL that cannot be parsed, here because of a space in the host, gives "".
        assertEquals("", Helper.getHostName("http://bad host/"));
        // getTimestamp returns whole seconds as a string; the check allows 1 s of slack across a
        // second boundary.
        long seconds = Long.parseLong(Helper.getTimestamp());
        assertTrue(Math.abs(seconds - System.currentTimeMillis() / 1000) <= 1);
    }

    @Test
    public void obbTagIsPerVersionAndAppends() throws Exception {
        // The tag path is the given directory plus "/tag_obb_" and the version, so each version
        // has its own file.
        String tag = ObbHelper.fullPathObbTag(new File(temp.getRoot(), "unpacked/deep").getPath(), "3");
        assertTrue(tag.endsWith("unpacked/deep/tag_obb_3"));
        assertFalse(ObbHelper.existsFile(tag));
        ObbHelper.saveObbTag(tag);
        // Each save appends a line, so two saves leave two lines; the missing parent directories
        // are created by the first save.
        ObbHelper.saveObbTag(tag);
        assertEquals(2, Files.readAllLines(new File(tag).toPath()).size());
        assertFalse(ObbHelper.existsFile(ObbHelper.fullPathObbTag(new File(temp.getRoot(), "unpacked/deep").getPath(), "4")));

        // Deletes the whole tree, including the nested directory and the tag file.
        ObbHelper.deleteFile(new File(temp.getRoot(), "unpacked"));
        assertFalse(new File(temp.getRoot(), "unpacked").exists());
    }

    @Test
    public void expansionFileIsFoundOnExternalStorage() throws Exception {
        // The lookup path is Android/obb/<package>/main.<version>.<package>.obb on external
        // storage; when no file is there, the result is null.
        assertNull(ObbHelper.findObbFile(context, "7"));
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.selmeno.longtuong3q/main.7.com.selmeno.longtuong3q.obb");
        assertTrue(obb.getParentFile().mkdirs());
        assertTrue(obb.createNewFile());
        assertEquals(obb, ObbHelper.findObbFile(context, "7"));
    }
}
