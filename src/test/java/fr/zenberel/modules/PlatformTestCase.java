package fr.zenberel.modules;

import android.os.Looper;

import fr.zenberel.modules.stubs.PlatformServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server before Robolectric creates the application, and resets it after each
 * test.
 */
public abstract class PlatformTestCase {

    protected static final PlatformServer server;

    static {
        try {
            server = PlatformServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void resetServer() throws IOException {
        server.reset();
    }

    /**
     * Runs the main looper until the condition holds, while the background threads work.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
