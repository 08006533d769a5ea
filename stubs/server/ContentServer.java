/*
 * The content stand-in: a small HTTP server on 127.0.0.1 that stands in for the publisher's servers
 * the app loads everything from (the app config at the manifest's APPCONFIG_URL, the layout
 * definitions, page queries, articles, search results, galleries, the e-paper titles, page lists,
 * page boxes, page PDFs, covers, the articles and newsstand ZIPs, supplements, ticker, weather and
 * images) and for its purchase/login service (AccountService). Those servers can't be had here.
 *
 * It serves the folder stubs/content: a request path names a file there (the query is ignored),
 * a yyyy-MM-dd in the path names the file or folder DATE (so one file serves every day; days in
 * the future get 404), a folder named *.zip is served as a ZIP of its files, and unknown paths get
 * 404. Text files are filled in as they are served: ${BASE} (this server's address), ${TODAY},
 * ${DAY-n} and ${DAY+n} (n days before or after today), ${DATE} (the day named in the path, else
 * today) and ${ZONE} (the zone offset, +hhmm). The port is the one of APPCONFIG_URL in
 * src/main/AndroidManifest.xml.
 *
 * Settings (system properties): content.config names the app config served as /appconfig.xml
 * (default appconfig.xml; appconfig_epaper.xml is the second variant), content.dir the folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class ContentServer {

    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern DAY_SHIFT = Pattern.compile("\\$\\{DAY([-+]\\d+)\\}");

    private final HttpServer http;
    private final ExecutorService pool;
    private final File root;
    private final String config;
    private final String base;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> held = new ArrayList<>();

    private ContentServer(int port) throws IOException {
        root = new File(System.getProperty("content.dir", "stubs/content")).getCanonicalFile();
        config = System.getProperty("content.config", "appconfig.xml");
        base = "http://127.0.0.1:" + port;
        http = bind(port);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        AccountService account = new AccountService(this);
        http.createContext("/alfaGlobalPurchase/services/", account::handle);
        http.createContext("/alfaGlobalPurchaseClient/services/", account::handle);
    }

    /** The port may still be held by another run's stand-in (tests run one after another): wait for it. */
    private static HttpServer bind(int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (i == 600) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    /** Starts the stand-in at the port of the manifest's APPCONFIG_URL. */
    public static ContentServer start() throws IOException {
        ContentServer s = new ContentServer(URI.create(configUrl()).getPort());
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * For tests that need a download caught half way: from now on a request whose path ends with
     * pathEnd waits (unanswered) until release() or stop().
     */
    public synchronized void hold(String pathEnd) {
        held.add(pathEnd);
    }

    /** Lets the held requests go on. */
    public synchronized void release() {
        held.clear();
        notifyAll();
    }

    private synchronized void waitWhileHeld(String path) throws InterruptedException {
        while (held.stream().anyMatch(path::endsWith)) {
            wait();
        }
    }

    /** This server's address, e.g. http://127.0.0.1:8089. */
    public String base() {
        return base;
    }

    /** Every request so far, as "METHOD path?query status". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    File root() {
        return root;
    }

    /** APPCONFIG_URL from the manifest's meta-data. */
    static String configUrl() {
        try {
            File manifest = new File(System.getProperty("content.manifest", "src/main/AndroidManifest.xml"));
            NodeList metas = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest)
                    .getElementsByTagName("meta-data");
            for (int i = 0; i < metas.getLength(); i++) {
                Element m = (Element) metas.item(i);
                if ("APPCONFIG_URL".equals(m.getAttribute("android:name"))) {
                    return m.getAttribute("android:value");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("manifest not readable", e);
        }
        throw new IllegalStateException("no APPCONFIG_URL in the manifest");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            waitWhileHeld(path);
        } catch (InterruptedException stopped) {
            return;
        }
        byte[] body = null;
        String type = null;
        LocalDate today = LocalDate.now();
        LocalDate date = today;
        Matcher d = DAY.matcher(path);
        if (d.find()) {
            date = LocalDate.parse(d.group());
        }
        File f = "/appconfig.xml".equals(path) ? new File(root, config)
                : new File(root, DAY.matcher(path).replaceAll("DATE"));
        if (!date.isAfter(today) && f.getCanonicalPath().startsWith(root.getPath())) {
            if (f.isDirectory() && f.getName().endsWith(".zip")) {
                body = zip(f, date);
                type = "application/zip";
            } else if (f.isFile()) {
                type = contentType(f.getName());
                body = Files.readAllBytes(f.toPath());
                if (isText(f.getName())) {
                    body = fill(new String(body, StandardCharsets.UTF_8), date).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        if (body == null) {
            reply(ex, 404, "text/plain", new byte[0]);
        } else {
            reply(ex, 200, type, body);
        }
    }

    void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        URI u = ex.getRequestURI();
        requests.add(ex.getRequestMethod() + " " + u.getRawPath()
                + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()) + " " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        // a fixed length: DownloadWorker compares the file's length with Content-Length
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Fills in the server's address and the dates of a text file. */
    String fill(String text, LocalDate date) {
        LocalDate today = LocalDate.now();
        Matcher m = DAY_SHIFT.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, today.plusDays(Long.parseLong(m.group(1))).toString());
        }
        m.appendTail(sb);
        return sb.toString()
                .replace("${BASE}", base)
                .replace("${TODAY}", today.toString())
                .replace("${DATE}", date.toString())
                .replace("${ZONE}", ZonedDateTime.now().format(DateTimeFormatter.ofPattern("xx")));
    }

    private byte[] zip(File dir, LocalDate date) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (Path p : files) {
                String name = dir.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                byte[] data = Files.readAllBytes(p);
                if (isText(p.getFileName().toString())) {
                    data = fill(new String(data, StandardCharsets.UTF_8), date).getBytes(StandardCharsets.UTF_8);
                }
                zos.putNextEntry(new ZipEntry(name));
                zos.write(data);
                zos.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    private static boolean isText(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        return ext.isEmpty() || ext.equals("xml") || ext.equals("json") || ext.equals("html") || ext.equals("txt");
    }

    private static String contentType(String name) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        switch (ext) {
            case "png": return "image/png";
            case "jpg": return "image/jpeg";
            case "pdf": return "application/pdf";
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            default: return "text/xml; charset=utf-8";
        }
    }
}
