// Stand-in for the upgrade server (it cannot be had): a small HTTP server on 127.0.0.1 serving
// the folder it is given, laid out as <folder>/<file name>/<version>. GET /versions lists one
// "name version size" line per such file; GET /files/<name>/<version> sends that file.
package testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpgradeServer implements AutoCloseable {
    public final File folder;
    public final HttpServer server;

    public UpgradeServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/versions", this::versions);
        server.createContext("/files/", this::file);
        server.start();
    }

    /**
     * The base address the upgrade service's setting takes.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void versions(HttpExchange exchange) throws IOException {
        StringBuilder list = new StringBuilder();
        File[] names = folder.listFiles(File::isDirectory);
        for (File name : names == null ? new File[0] : names) {
            for (File version : name.listFiles(File::isFile)) {
                list.append(name.getName()).append(' ').append(version.getName()).append(' ').append(version.length()).append('\n');
            }
        }
        send(exchange, 200, list.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    public void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
