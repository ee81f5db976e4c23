/*
 * A stand-in for the launcher's update server, which the machine lacks: a small HTTP server on
 * 127.0.0.1 (ephemeral port) that serves SERVER/launcher.version, the latest version name, taken
 * from the file or the text it is given (a file is read again on each request), and
 * SERVER/launcher.apk from a file if it is given one. Everything else is 404. Tests point the
 * setting "updateServer" (com.sonyericsson.xhome_preferences) at url().
 * Run alone: java standin.UpdateServer VERSION|@VERSION_FILE [APK_FILE]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class UpdateServer implements Closeable {

    private final HttpServer server;
    private final String version;
    private final File versionFile;
    private final File apkFile;

    private UpdateServer(String version, File versionFile, File apkFile) throws IOException {
        this.version = version;
        this.versionFile = versionFile;
        this.apkFile = apkFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the given version name. */
    public static UpdateServer serving(String version) throws IOException {
        return new UpdateServer(version, null, null);
    }

    /** Serves the version name written in the file, and the apk if it is not null. */
    public static UpdateServer servingFile(File versionFile, File apkFile) throws IOException {
        return new UpdateServer(null, versionFile, apkFile);
    }

    /** The server's address, the value for the setting "updateServer". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "text/plain; charset=utf-8";
        if ("GET".equals(exchange.getRequestMethod())) {
            if (path.equals("/launcher.version")) {
                String latest = versionFile != null
                        ? new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8)
                        : version;
                body = (latest.trim() + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/launcher.apk") && apkFile != null && apkFile.isFile()) {
                body = Files.readAllBytes(apkFile.toPath());
                type = "application/vnd.android.package-archive";
            }
        }
        if (body == null) {
            body = ("not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: UpdateServer VERSION|@VERSION_FILE [APK_FILE]");
            System.exit(2);
        }
        File apk = args.length > 1 ? new File(args[1]) : null;
        UpdateServer s = args[0].startsWith("@")
                ? servingFile(new File(args[0].substring(1)), apk)
                : new UpdateServer(args[0], null, apk);
        System.out.println("updateServer = " + s.url());
    }
}
