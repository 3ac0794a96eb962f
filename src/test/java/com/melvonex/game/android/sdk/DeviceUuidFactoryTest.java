/*
 * Tests that, when no phone identifier is available, DeviceUuidFactory.getKey makes a random UUID
 * and writes it to game/SDK/key.game on external storage. Once the static KEY is cleared, getKey
 * reads the same value back from that file. getDevice joins the key, the model and the OS release
 * with "#;#".
 */
package com.melvonex.game.android.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceUuidFactoryTest {

    /** Drops the key held in memory, as a new start of the game does. */
    private static void restart() throws Exception {
        Field key = DeviceUuidFactory.class.getDeclaredField("KEY");
        key.setAccessible(true);
        // KEY is static, so the instance argument is null. Clearing it makes the next getKey go
        // back to the file instead of memory.
        key.set(null, null);
    }

    @Test
    public void withoutPhoneIdTheKeyIsAUuidKeptInItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        restart();
        String key = DeviceUuidFactory.getKey(app);
        // Parsing the key and printing it again proves that it is already in canonical UUID form.
        assertEquals(key, UUID.fromString(key).toString());
        File file = new File(Environment.getExternalStorageDirectory(), "game/SDK/key.game");
        assertEquals(key, new String(Files.readAllBytes(file.toPath())));

        restart();
        assertEquals(key, DeviceUuidFactory.getKey(app));
        String[] device = DeviceUuidFactory.getDevice(app).split("#;#");
        assertEquals(key, device[0]);
        assertEquals(Build.MODEL, device[1]);
        // Only the first, second and last fields are checked, so getDevice may place other fields
        // between the model and the release.
        assertEquals(Build.VERSION.RELEASE, device[device.length - 1]);
    }
}
