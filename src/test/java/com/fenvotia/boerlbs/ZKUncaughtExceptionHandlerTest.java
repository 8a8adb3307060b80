/*
 * Checks the crash path set up by the application. An uncaught exception on a new thread is posted
 * once to errLog2.php with a log and a six-character hash, the hash is written to errLog.txt, and
 * the process asks to exit. A second crash with the same exception reaches exit again but posts
 * nothing, and the file keeps its single line. A temporary SecurityManager turns each exit into a
 * parked thread so the test JVM survives, and finally restores the previous one.
 */
package com.fenvotia.boerlbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ZKUncaughtExceptionHandlerTest {
    /** The threads that asked to exit; each is held where exit would have ended the process. */
    private final List<Thread> exits = new CopyOnWriteArrayList<>();

    @Test
    @SuppressWarnings("removal")
    public void crashIsPostedAndRecordedOnceAndExits() throws Exception {
        // The application's onCreate has already installed the handler before the test body runs.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ZKUncaughtExceptionHandler);
        // Mounted storage and the write permission are both set so that the handler can write its
        // log file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check keeps the rest of the test unaffected by the
            // security manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Records the calling thread, then sleeps forever while ignoring interrupts, so
                // System.exit never returns and never ends the JVM.
                exits.add(Thread.currentThread());
                while (true) {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
        });
        try (TestWeb web = new TestWeb(RuntimeEnvironment.getApplication())) {
            web.answers.put("/errLog2.php", "1");
            RuntimeException crash = new RuntimeException("boom");
            new Thread(() -> { throw crash; }).start();
            TestWeb.until(() -> exits.size() == 1);

            File errLog = new File(Environment.getExternalStorageDirectory(), "BoerLBS/errLog/errLog.txt");
            String md5 = new String(Files.readAllBytes(errLog.toPath())).trim();
            // The file holds a six-character hash, and the posted md5 field must match it.
            assertEquals(6, md5.length());
            assertEquals(1, web.requests.size());
            String post = web.requests.get(0);
            assertTrue(post, post.startsWith("http://d.lbs-api.example/errLog2.php log="));
            // The log text itself is not checked, only the fields after it.
            assertTrue(post, post.endsWith("&type=BoerLBS&ver=1.0(1)&user=demo&md5=" + md5));

            new Thread(() -> { throw crash; }).start();
            // The second thread also ends in exit, so waiting for two exits means the handler has
            // finished with the second crash.
            TestWeb.until(() -> exits.size() == 2);
            assertEquals(1, web.requests.size());
            assertEquals(md5 + "\n", new String(Files.readAllBytes(errLog.toPath())));
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
