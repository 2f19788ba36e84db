// Stand-in for the Google Drive v3 server: a loopback HTTP server that keeps the files in a folder.
package tw.com.galberia.stubs.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers files.list (q, spaces, fields), files.create (metadata only, multipart or resumable upload),
 * files.get (metadata, or the whole content with alt=media) and files.delete. Each file is &lt;id&gt;.json
 * (metadata) and &lt;id&gt;.bin (content) in the folder. Any bearer token is accepted.
 */
public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String LIST_DEFAULT_FIELDS = "kind,incompleteSearch,files(kind,id,name,mimeType)";
    private static final String FILE_DEFAULT_FIELDS = "kind,id,name,mimeType";
    private static final Pattern TERM = Pattern.compile(
            "\\s*(\\w+)\\s*(=|!=|contains)\\s*('(?:[^'\\\\]|\\\\.)*'|true|false)\\s*(?:(and)\\b|$)", Pattern.CASE_INSENSITIVE);
    private static final Pattern RANGE = Pattern.compile("bytes (?:(\\d+)-\\d+|\\*)/(\\d+|\\*)");

    private final File folder;
    private final Map<String, Upload> uploads = new HashMap<>();
    private HttpServer server;

    /** A resumable upload in progress: its metadata, the bytes so far and the fields to answer with. */
    private static class Upload {
        JsonObject meta;
        String fields;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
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
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                sendError(ex, 401, "Login Required.");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            // Files.Get.executeMedia() asks for content under download/drive/v3/files/<id>.
            if (path.startsWith("/download" + FILES + "/") && "media".equals(query.get("alt")))
                path = path.substring("/download".length());
            byte[] body = readBody(ex);
            String fields = query.get("fields");
            if (path.equals(FILES) && method.equals("GET")) {
                sendJson(ex, 200, pick(list(query.get("q"), query.get("spaces")), fields == null ? LIST_DEFAULT_FIELDS : fields));
            } else if (path.equals(FILES) && method.equals("POST")) {
                sendFile(ex, create(parseJson(body), null, null), fields);
            } else if (path.startsWith(FILES + "/")) {
                String id = path.substring(FILES.length() + 1);
                JsonObject meta = load(id);
                if (meta == null) {
                    sendError(ex, 404, "File not found: " + id + ".");
                } else if (method.equals("DELETE")) {
                    new File(folder, id + ".json").delete();
                    new File(folder, id + ".bin").delete();
                    ex.sendResponseHeaders(204, -1);
                } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                    File content = new File(folder, id + ".bin");
                    send(ex, 200, meta.get("mimeType").getAsString(), content.exists() ? Files.readAllBytes(content.toPath()) : new byte[0]);
                } else if (method.equals("GET")) {
                    sendFile(ex, meta, fields);
                } else {
                    sendError(ex, 405, "Method not allowed.");
                }
            } else if (path.equals(UPLOAD) && "multipart".equals(query.get("uploadType")) && method.equals("POST")) {
                uploadMultipart(ex, body, fields);
            } else if (path.equals(UPLOAD) && "resumable".equals(query.get("uploadType"))) {
                uploadResumable(ex, query, body, method);
            } else {
                sendError(ex, 404, "Not Found");
            }
        } catch (RuntimeException e) {
            sendError(ex, 400, "Invalid Value: " + e);
        } finally {
            ex.close();
        }
    }

    // Body: "--boundary", the JSON metadata part, "--boundary", the media part, "--boundary--".
    private void uploadMultipart(HttpExchange ex, byte[] body, String fields) throws IOException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!b.find())
            throw new IllegalArgumentException("no multipart boundary");
        // ISO-8859-1 maps every byte to one char and back, so the media bytes survive.
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)));
        if (parts.length < 4)
            throw new IllegalArgumentException("multipart body needs metadata and media");
        String[] meta = splitPart(parts[1]), media = splitPart(parts[2]);
        Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(media[0]);
        sendFile(ex, create(parseJson(meta[1].getBytes(StandardCharsets.ISO_8859_1)),
                type.find() ? type.group(1) : null, media[1].getBytes(StandardCharsets.ISO_8859_1)), fields);
    }

    /** {headers, content} of a multipart part. */
    private static String[] splitPart(String part) {
        int start = part.startsWith("\r\n") ? 2 : 0;
        int sep = part.indexOf("\r\n\r\n", start);
        if (sep < 0 || !part.endsWith("\r\n"))
            throw new IllegalArgumentException("bad multipart part");
        return new String[]{part.substring(start, sep), part.substring(sep + 4, part.length() - 2)};
    }

    // POST starts a session (metadata in the body) and answers its URL in Location; PUTs to that URL
    // carry the bytes with Content-Range. 308 asks for more; the last chunk creates the file.
    private void uploadResumable(HttpExchange ex, Map<String, String> query, byte[] body, String method) throws IOException {
        String uploadId = query.get("upload_id");
        if (uploadId == null && method.equals("POST")) {
            Upload upload = new Upload();
            upload.meta = parseJson(body);
            upload.fields = query.get("fields");
            String contentType = ex.getRequestHeaders().getFirst("X-Upload-Content-Type");
            if (contentType != null && !upload.meta.has("mimeType"))
                upload.meta.addProperty("mimeType", contentType);
            uploadId = UUID.randomUUID().toString().replace("-", "");
            uploads.put(uploadId, upload);
            ex.getResponseHeaders().set("Location", getRootUrl() + UPLOAD.substring(1) + "?uploadType=resumable&upload_id=" + uploadId);
            ex.sendResponseHeaders(200, -1);
            return;
        }
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        if (upload == null || !method.equals("PUT")) {
            sendError(ex, 404, "No such upload session.");
            return;
        }
        String contentRange = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = RANGE.matcher(contentRange == null ? "" : contentRange);
        if (!m.matches())
            throw new IllegalArgumentException("Content-Range " + contentRange);
        if (m.group(1) != null) {
            if (Long.parseLong(m.group(1)) != upload.data.size())
                throw new IllegalArgumentException("chunk does not start at " + upload.data.size());
            upload.data.write(body);
        }
        if (!m.group(2).equals("*") && Long.parseLong(m.group(2)) == upload.data.size()) {
            uploads.remove(uploadId);
            sendFile(ex, create(upload.meta, null, upload.data.toByteArray()), upload.fields);
            return;
        }
        if (upload.data.size() > 0)
            ex.getResponseHeaders().set("Range", "bytes=0-" + (upload.data.size() - 1));
        ex.sendResponseHeaders(308, -1);
    }

    private JsonObject create(JsonObject meta, String mediaType, byte[] content) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = rfc3339.format(new Date());
        meta.addProperty("kind", "drive#file");
        meta.addProperty("id", id);
        if (!meta.has("name"))
            meta.addProperty("name", "Untitled");
        if (!meta.has("mimeType"))
            meta.addProperty("mimeType", mediaType != null ? mediaType : "application/octet-stream");
        meta.addProperty("trashed", false);
        meta.addProperty("createdTime", now);
        meta.addProperty("modifiedTime", now);
        if (content != null) {
            meta.addProperty("size", String.valueOf(content.length));
            Files.write(new File(folder, id + ".bin").toPath(), content);
        }
        Files.write(new File(folder, id + ".json").toPath(), meta.toString().getBytes(StandardCharsets.UTF_8));
        return meta;
    }

    private JsonObject load(String id) throws IOException {
        File f = new File(folder, id + ".json");
        if (id.isEmpty() || id.contains("/") || !f.exists())
            return null;
        return parseJson(Files.readAllBytes(f.toPath()));
    }

    /** All files in the given spaces (default "drive"; appDataFolder holds files whose parents name it) that match q. */
    private JsonObject list(String q, String spaces) throws IOException {
        List<String> spaceList = Arrays.asList((spaces == null ? "drive" : spaces).split("\\s*,\\s*"));
        File[] metas = folder.listFiles((dir, name) -> name.endsWith(".json"));
        List<JsonObject> found = new ArrayList<>();
        for (File f : metas == null ? new File[0] : metas) {
            JsonObject meta = parseJson(Files.readAllBytes(f.toPath()));
            boolean inAppData = meta.has("parents") && meta.get("parents").toString().contains("\"appDataFolder\"");
            if (spaceList.contains(inAppData ? "appDataFolder" : "drive") && matches(meta, q))
                found.add(meta);
        }
        found.sort((a, b) -> a.get("createdTime").getAsString().compareTo(b.get("createdTime").getAsString()));
        JsonArray files = new JsonArray();
        found.forEach(files::add);
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", files);
        return result;
    }

    /** q: terms "field op value" joined by "and"; fields name, mimeType, trashed; ops =, != and contains. */
    private static boolean matches(JsonObject meta, String q) {
        if (q == null || q.trim().isEmpty())
            return true;
        Matcher m = TERM.matcher(q);
        boolean result = true;
        int pos = 0;
        while (pos < q.length()) {
            if (!m.region(pos, q.length()).lookingAt())
                throw new IllegalArgumentException("q: " + q);
            String field = m.group(1), op = m.group(2).toLowerCase(Locale.US), raw = m.group(3);
            if (!Arrays.asList("name", "mimeType", "trashed").contains(field))
                throw new IllegalArgumentException("q field " + field);
            String value = raw.startsWith("'") ? raw.substring(1, raw.length() - 1).replaceAll("\\\\(.)", "$1") : raw;
            String actual = meta.has(field) ? meta.get(field).getAsString() : "";
            result &= op.equals("contains") ? actual.contains(value) : actual.equals(value) == op.equals("=");
            pos = m.end();
            if ((m.group(4) == null) != (pos == q.length()))
                throw new IllegalArgumentException("q: " + q);
        }
        return result;
    }

    /** Keeps the fields named in a Drive fields string such as "nextPageToken,files(id,name)"; "*" keeps all. */
    private static JsonObject pick(JsonObject src, String fields) {
        if (fields.trim().equals("*"))
            return src;
        JsonObject out = new JsonObject();
        int depth = 0, start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                String item = fields.substring(start, i).trim();
                start = i + 1;
                int paren = item.indexOf('(');
                String name = paren < 0 ? item : item.substring(0, paren).trim();
                JsonElement value = src.get(name);
                if (value != null && paren >= 0 && value.isJsonArray()) {
                    JsonArray picked = new JsonArray();
                    for (JsonElement e : value.getAsJsonArray())
                        picked.add(pick(e.getAsJsonObject(), item.substring(paren + 1, item.lastIndexOf(')'))));
                    value = picked;
                }
                if (value != null)
                    out.add(name, value);
            }
        }
        return out;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")))
            in = new GZIPInputStream(new ByteArrayInputStream(in.readAllBytes()));
        return in.readAllBytes();
    }

    private static JsonObject parseJson(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void sendFile(HttpExchange ex, JsonObject meta, String fields) throws IOException {
        sendJson(ex, 200, pick(meta, fields == null ? FILE_DEFAULT_FIELDS : fields));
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
