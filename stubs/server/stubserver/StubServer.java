// Stand-in for the app's backend server (not available here): one plain JDK program on 127.0.0.1.
// HTTP: POST /ssp/<method> with form fields answers from the server's in-memory state, seeded from
// the data files in stubs/server/data; GET /ssp/files/<path> serves stubs/server/files and uploads.
// Upload socket: the protocol of the app's socket.SocketClient.sendFile.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int HTTP_PORT = 18080;
    public static final int UPLOAD_PORT = 18081;

    /** One server method: form fields in, the answer's text out (null gives HTTP 500). */
    public interface Method {
        String call(Map<String, String> params) throws Exception;
    }

    private final Map<String, Method> methods = new ConcurrentHashMap<>();
    /** Files received over the upload socket, by the request's path. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Users, shared by login, register and profile methods. */
    public final List<User> users = Collections.synchronizedList(new ArrayList<>());
    /** Points records, shared by the methods that grant and list points. */
    public final List<Map<String, Object>> points = Collections.synchronizedList(new ArrayList<>());
    /** The newest version of the app that the server offers (data/version.tsv). */
    public volatile String softVersion = "";
    public final File dataDir;
    public final File filesDir;
    private HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServerSocket upload;
    private Thread uploadThread;

    public StubServer(File root) {
        this.dataDir = new File(root, "data");
        this.filesDir = new File(root, "files");
    }

    public void method(String name, Method m) {
        methods.put(name, m);
    }

    /** Starts a server seeded from root (the stubs/server folder) on the fixed ports. */
    public static StubServer start(File root) throws IOException {
        StubServer s = new StubServer(root);
        StartMethods.install(s);
        AccountMethods.install(s);
        ReportMethods.install(s);
        HotlineMethods.install(s);
        NewsMethods.install(s);
        SettingMethods.install(s);
        PointsMethods.install(s);
        WarningMethods.install(s);
        LawMethods.install(s);
        TopicMethods.install(s);
        LookupMethods.install(s);
        s.listen();
        return s;
    }

    private void listen() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, HTTP_PORT), 0);
        http.createContext("/ssp/", this::handle);
        http.setExecutor(pool);
        http.start();
        upload = new ServerSocket();
        upload.setReuseAddress(true);
        upload.bind(new InetSocketAddress(lo, UPLOAD_PORT));
        uploadThread = new Thread(this::acceptUploads, "stub-upload");
        uploadThread.setDaemon(true);
        uploadThread.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        pool.shutdownNow();
        try {
            if (upload != null) {
                upload.close();
                // the port is free only once the thread blocked in accept() has left it
                uploadThread.join(1000);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ssp/".length());
        int code = 200;
        byte[] body;
        try {
            if (path.startsWith("files/")) {
                body = file(path.substring("files/".length()));
                if (body == null) {
                    code = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            } else {
                Method m = methods.get(path);
                String answer = m == null ? null : m.call(form(ex));
                if (answer == null) {
                    code = m == null ? 404 : 500;
                    answer = m == null ? "no method " + path : "failed";
                }
                body = answer.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A served file: an upload under that path, else a file under files/. */
    public byte[] file(String path) throws IOException {
        String p = path.replaceAll("/+", "/").replaceFirst("^/", "");
        byte[] up = uploads.get(p);
        if (up != null) {
            return up;
        }
        File f = new File(filesDir, p).getCanonicalFile();
        if (!f.getPath().startsWith(filesDir.getCanonicalPath()) || !f.isFile()) {
            return null;
        }
        return Files.readAllBytes(f.toPath());
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void acceptUploads() {
        while (!upload.isClosed()) {
            try {
                Socket s = upload.accept();
                new Thread(() -> receive(s), "stub-upload-client").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The request XML up to </request> and its two line ends, one byte back, then exactly size bytes. */
    private void receive(Socket s) {
        try (Socket sc = s) {
            InputStream in = sc.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("UTF-8").endsWith("</request>")) {
                int b = in.read();
                if (b == -1) {
                    return;
                }
                head.write(b);
            }
            // the line ends after </request>: the XML writer's "\r\n", then println's own "\n"
            for (int lf = 0; lf < 2; ) {
                int b = in.read();
                if (b == -1) {
                    return;
                }
                lf += b == '\n' ? 1 : 0;
            }
            String xml = head.toString("UTF-8");
            String path = element(xml, "path");
            long size = Long.parseLong(element(xml, "size").trim());
            DataOutputStream out = new DataOutputStream(sc.getOutputStream());
            out.write(1);
            out.flush();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (data.size() < size) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, size - data.size()));
                if (n == -1) {
                    break;
                }
                data.write(buf, 0, n);
            }
            boolean whole = data.size() == size;
            if (whole) {
                uploads.put(path.replaceAll("/+", "/").replaceFirst("^/", ""), data.toByteArray());
            }
            out.writeUTF("<response><resultCode>" + (whole ? "0000" : "0001") + "</resultCode></response>");
            out.flush();
        } catch (Exception e) {
            System.err.println("upload failed: " + e);
        }
    }

    private static String element(String xml, String name) {
        int a = xml.indexOf("<" + name + ">");
        int b = xml.indexOf("</" + name + ">");
        return a < 0 || b < a ? "" : xml.substring(a + name.length() + 2, b);
    }

    /** Rows of a tab-separated data file: blank lines and lines starting with # are skipped. */
    public List<String[]> rows(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** Page pageNum (from 1) of pageCount items, empty past the end. */
    public static <T> List<T> page(List<T> all, int pageNum, int pageCount) {
        int from = Math.min(all.size(), (pageNum - 1) * pageCount);
        return all.subList(from, Math.min(all.size(), from + pageCount));
    }

    public User user(String callTel) {
        synchronized (users) {
            for (User u : users) {
                if (u.callTel.equals(callTel)) {
                    return u;
                }
            }
        }
        return null;
    }

    public User userById(String id) {
        synchronized (users) {
            for (User u : users) {
                if (u.id.equals(id)) {
                    return u;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/server");
        start(root);
        System.out.println("stand-in server on http://127.0.0.1:" + HTTP_PORT + "/ssp/ and upload port " + UPLOAD_PORT);
    }
}
