/*
 * Stand-in for the platform API server, which can't be had here: a small working replacement on
 * localhost (okhttp3 MockWebServer). It serves the apps of a source and the push categories,
 * messages and zones of an app from its JSON data file, keeps what is posted (registrations,
 * favorite app ids, in-zone ids, customizations) and answers the main dashboard of a uid from the
 * customization it kept. Started once per JVM; it points the app at itself through the system
 * property zenberel.root.url.
 */
package fr.zenberel.modules.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class PlatformServer extends Dispatcher {

    public static final String DATA_FILE = "stubs/server/platform.json";
    public static final String REGISTER = "register", REGISTER_APPS = "registerApps", LOCALIZE = "localize", CUSTOMIZATION = "customization";

    private static PlatformServer instance;

    private final ObjectMapper mapper = new ObjectMapper();
    private final MockWebServer server = new MockWebServer();
    private final Map<String, List<JsonNode>> received = new HashMap<>();
    private ObjectNode data;
    private volatile boolean failing;

    /**
     * Starts the server once and points the app at it.
     */
    public static synchronized PlatformServer start() throws IOException {
        if (instance == null) {
            instance = new PlatformServer();
            instance.server.setDispatcher(instance);
            instance.server.start();
            System.setProperty("zenberel.root.url", instance.server.url("/api/").toString());
        }
        instance.reset();
        return instance;
    }

    /**
     * Reloads the data file and forgets what was posted.
     */
    public synchronized void reset() throws IOException {
        data = (ObjectNode) mapper.readTree(new File(DATA_FILE));
        received.clear();
        failing = false;
    }

    /**
     * @return the served data, to change
     */
    public synchronized ObjectNode data() {
        return data;
    }

    /**
     * While failing, every request is answered with HTTP 500.
     */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * @return the bodies posted of a kind, oldest first
     */
    public synchronized List<JsonNode> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, new ArrayList<>()));
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        if (failing) {
            return new MockResponse().setResponseCode(500);
        }
        String relative = request.getRequestUrl().encodedPath().replaceFirst("^/api/", "");
        String[] path = relative.split("/");
        // Ids in the path are matched as *
        String route = request.getMethod() + " " + relative.replaceAll("(?<=/|^)\\d+(?=/|$)", "*");
        JsonNode app = data.path("apps").path(path.length > 1 ? path[1] : "");
        try {
            switch (route) {
                case "GET sources/*/apps":
                    return answer(data.path("sources").path(path[1]));
                case "GET apps/*/push/categories":
                    return answer(app.path("categories"));
                case "GET apps/*/push/messages":
                    return answer(app.path("messages"));
                case "GET apps/*/push/messages/*":
                    for (JsonNode message : app.path("messages")) {
                        if (message.path("id").asText().equals(path[4])) {
                            return answer(message);
                        }
                    }
                    return new MockResponse().setResponseCode(404);
                case "GET apps/*/zones":
                    return answer(app.path("zones"));
                case "POST apps/*/push/register":
                    return keep(REGISTER, request);
                case "POST push/apps":
                    return keep(REGISTER_APPS, request);
                case "POST push/localize":
                    return keep(LOCALIZE, request);
                case "POST users/customization":
                    return keep(CUSTOMIZATION, request);
                case "POST users/dashboard":
                    String uid = mapper.readTree(request.getBody().readUtf8()).path("uid").asText();
                    ObjectNode user = mapper.createObjectNode().put("uid", uid);
                    user.putArray("tiles");
                    for (JsonNode customization : received(CUSTOMIZATION)) {
                        if (customization.path("uid").asText().equals(uid)) {
                            user.set("tiles", customization.path("tiles"));
                        }
                    }
                    return answer(user);
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private MockResponse answer(JsonNode node) {
        ObjectNode dto = mapper.createObjectNode();
        dto.set("data", node.isMissingNode() ? mapper.createArrayNode() : node);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(dto.toString());
    }

    private MockResponse keep(String kind, RecordedRequest request) throws IOException {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(mapper.readTree(request.getBody().readUtf8()));
        return new MockResponse().setHeader("Content-Type", "application/json").setBody("{}");
    }
}
