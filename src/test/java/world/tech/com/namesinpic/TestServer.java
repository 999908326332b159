package world.tech.com.namesinpic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import namesserver.NamesServer;

/**
 * Runs the server stand-in of stubs/server on the port the baseURL string names, with a fresh
 * uploads folder, accepting the app's api key or, for the refusal paths, another one.
 */
public final class TestServer {

    private static NamesServer server;
    private static String apiKey;
    /** Where the running server keeps what the app sends. */
    static Path uploads;

    /** The server as the app expects it. */
    public static void start() {
        start(NamesServer.API_KEY);
    }

    /** A server that answers every call of the app with status 105. */
    public static void refusing() {
        start("another-key");
    }

    /** No server: every call of the app fails on the network. */
    public static synchronized void stopped() {
        if (server != null) {
            server.stop();
        }
        server = null;
        apiKey = null;
    }

    /** After a test that added to the server's data: the next start begins afresh. */
    public static synchronized void changed() {
        apiKey = null;
    }

    private static synchronized void start(String key) {
        if (key.equals(apiKey)) {
            return;
        }
        if (server != null) {
            server.stop();
        }
        try {
            uploads = Files.createTempDirectory("names-uploads");
            server = new NamesServer(NamesServer.PORT, Paths.get("stubs/server/data"), uploads, key);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.start();
        apiKey = key;
    }
}
