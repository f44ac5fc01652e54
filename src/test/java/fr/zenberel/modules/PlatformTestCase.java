package fr.zenberel.modules;

import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.stubs.PlatformServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server before Robolectric creates the application, and resets it after each
 * test.
 */
public abstract class PlatformTestCase {

    protected static PlatformServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = PlatformServer.start();
    }

    @After
    public void resetServer() throws IOException, InterruptedException {
        // Lets the calls under way end before the next test's application starts
        Thread.sleep(300);
        server.reset();
    }

    /**
     * @return the bodies of a kind that the server received from this test's user
     */
    protected static List<JsonNode> received(String kind) {
        String uid = SettingsManager_.getInstance_(RuntimeEnvironment.getApplication()).getUid();
        List<JsonNode> bodies = new ArrayList<>();
        for (JsonNode body : server.received(kind)) {
            if (uid.equals(body.path("uid").asText())) {
                bodies.add(body);
            }
        }
        return bodies;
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
