// Stand-in for the Google Drive v3 server: a loopback HTTP server that keeps the files in a folder.
package tw.com.galberia.stubs.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Answers the Drive v3 calls DriveServiceHelper makes through the served client: files.list
 * (every file, one page), files.create (metadata only, or with a resumable upload), files.get
 * with alt=media and files.delete. The whole metadata is answered, whatever "fields" asks.
 * Each file is &lt;id&gt;.json (metadata) and &lt;id&gt;.bin (content) in the folder.
 */
public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload" + FILES;

    private final File folder;
    /** Resumable uploads in progress, by upload id. */
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer server;

    private static class Upload {
        final JsonObject meta;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(JsonObject meta) {
            this.meta = meta;
        }
    }

    public LocalDriveServer(File folder) {
        this.folder = folder;
        folder.mkdirs();
    }

    /** Port 0 picks a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readBody(ex);
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals(FILES) && method.equals("GET")) {
                list(ex);
            } else if (path.equals(FILES) && method.equals("POST")) {
                create(ex, parseJson(body), new byte[0]);
            } else if (path.equals(UPLOAD) && method.equals("POST")) {
                // A resumable upload starts: the metadata now, the bytes by PUTs to Location.
                id = UUID.randomUUID().toString();
                uploads.put(id, new Upload(parseJson(body)));
                ex.getResponseHeaders().set("Location", getRootUrl() + UPLOAD.substring(1) + "/" + id);
                ex.sendResponseHeaders(200, -1);
            } else if (path.startsWith(UPLOAD + "/") && uploads.containsKey(id)) {
                upload(ex, id, body);
            } else if (!new File(folder, id + ".json").exists()) {
                sendError(ex, 404, "File not found: " + id + ".");
            } else if (path.startsWith(FILES + "/") && method.equals("DELETE")) {
                new File(folder, id + ".json").delete();
                new File(folder, id + ".bin").delete();
                ex.sendResponseHeaders(204, -1);
            } else if (path.startsWith(FILES + "/") && method.equals("GET")) {
                // The client gets a file only for its content (alt=media).
                send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(folder, id + ".bin").toPath()));
            } else {
                sendError(ex, 404, "Not Found");
            }
        } finally {
            ex.close();
        }
    }

    // A chunk comes with "Content-Range: bytes first-last/total"; 308 asks for more, the last creates the file.
    private void upload(HttpExchange ex, String id, byte[] chunk) throws IOException {
        Upload upload = uploads.get(id);
        upload.data.write(chunk);
        // A request without Content-Range fails here, while Drive also accepts a whole upload in
        // one PUT that carries only Content-Length.
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        if (Long.parseLong(range.substring(range.lastIndexOf('/') + 1)) == upload.data.size()) {
            uploads.remove(id);
            create(ex, upload.meta, upload.data.toByteArray());
        } else {
            ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
            ex.sendResponseHeaders(308, -1);
        }
    }

    private void create(HttpExchange ex, JsonObject meta, byte[] content) throws IOException {
        String id = UUID.randomUUID().toString();
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Any id already in the metadata is replaced, and fields that Drive fills in, such as
        // mimeType, size and modifiedTime, are not added.
        meta.addProperty("id", id);
        meta.addProperty("trashed", false);
        meta.addProperty("createdTime", rfc3339.format(new Date()));
        Files.write(new File(folder, id + ".bin").toPath(), content);
        Files.write(new File(folder, id + ".json").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        sendJson(ex, 200, meta);
    }

    private void list(HttpExchange ex) throws IOException {
        JsonArray files = new JsonArray();
        // The q filter and pageSize are not applied, so every stored file comes back; Drive
        // filters by q and pages the results.
        for (File f : folder.listFiles((dir, name) -> name.endsWith(".json")))
            files.add(parseJson(Files.readAllBytes(f.toPath())));
        JsonObject result = new JsonObject();
        result.add("files", files);
        sendJson(ex, 200, result);
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(new ByteArrayInputStream(in.readAllBytes()));
        return in.readAllBytes();
    }

    private static JsonObject parseJson(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        sendJson(ex, code, out);
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject json) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
