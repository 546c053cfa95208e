// Stand-in for the platform settings web service that SplashScreen posts to: answers {"platform_id":N} with that
// platform's settings from a settings file. Run: java stubs/settingsserver/SettingsServer.java PORT SETTINGS_FILE
package settingsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SettingsServer {

    private static final Pattern PLATFORM_ID = Pattern.compile("\"platform_id\"\\s*:\\s*(\\d+)");

    private SettingsServer() {
    }

    /** Serves the settings file on a loopback port (0 picks a free one); stop() the returned server when done. */
    public static HttpServer start(int port, String settingsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/DynamicAppSetting/api/PlatformSetting/GetSetting", exchange -> {
            int status = 405;
            String body = "";
            if ("POST".equals(exchange.getRequestMethod())) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Matcher id = PLATFORM_ID.matcher(request);
                status = 400;
                if (id.find()) {
                    // The file holds one settings object per platform id: {"1": {"frequency": ..., ...}, ...}
                    String settings = new String(Files.readAllBytes(Paths.get(settingsFile)), StandardCharsets.UTF_8);
                    Matcher platform = Pattern.compile("\"" + id.group(1) + "\"\\s*:\\s*(\\{[^{}]*\\})").matcher(settings);
                    status = 404;
                    if (platform.find()) {
                        status = 200;
                        body = platform.group(1);
                    }
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Settings server on http://127.0.0.1:" + server.getAddress().getPort()
                + "/DynamicAppSetting/api/PlatformSetting/GetSetting");
    }
}
