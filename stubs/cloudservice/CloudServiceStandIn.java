// Plain stand-in of the cloud FDS service: answers CloudFDSUtil's calls on loopback; runs nothing.
package cloudservice;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Keeps uploaded files under its folder, gives each start a new id, marks simulations stopped or killed. */
public class CloudServiceStandIn {
    private final Path d_root;
    private final HttpServer d_server;
    private final AtomicInteger d_lastId = new AtomicInteger();
    /** Simulation id to its state: running, stopped or killed. */
    public final Map<Integer, String> d_sims = new ConcurrentHashMap<>();

    /** Starts serving on the loopback port (0: a free one). */
    public CloudServiceStandIn(int port, Path root) throws IOException {
        d_root = root.toAbsolutePath().normalize();
        d_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        d_server.createContext("/", this::handle);
        d_server.start();
    }

    public int getPort() { return d_server.getAddress().getPort(); }

    public void stop() { d_server.stop(0); }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), out = "";
        byte[] body = x.getRequestBody().readAllBytes();
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&"))
            if (kv.contains("="))
                f.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
        String[] p = path.split("/");
        int code = 200;
        if (path.equals("/api/upload-location"))
            out = "http://" + x.getRequestHeaders().getFirst("Host") + "/files/"
                    + URLEncoder.encode(f.get("folder"), StandardCharsets.UTF_8);
        else if (x.getRequestMethod().equals("PUT") && p.length == 4 && p[1].equals("files")
                && d_root.equals(d_root.resolve(p[2]).resolve(p[3]).normalize().getParent().getParent())) {
            Files.createDirectories(d_root.resolve(p[2]));
            Files.write(d_root.resolve(p[2]).resolve(p[3]), body);
            System.out.println("Uploaded " + p[2] + "/" + p[3]);
        }
        else if (path.equals("/api/simulations")) {
            Path dir = d_root.resolve(f.getOrDefault("folder", "")).normalize();
            String[] fds = dir.toFile().list((d, n) -> n.endsWith(".fds"));
            if (dir.startsWith(d_root) && fds != null && fds.length > 0) {
                int id = d_lastId.incrementAndGet();
                d_sims.put(id, "running");
                out = Integer.toString(id);
                System.out.println("Simulation " + id + " started in " + dir.getFileName());
            }
            else {
                code = 400;
                out = "No FDS input file in folder";
            }
        }
        else if (p.length == 5 && p[2].equals("simulations") && p[4].matches("stop|kill") && d_sims.containsKey(Integer.valueOf(p[3]))) {
            d_sims.put(Integer.valueOf(p[3]), p[4].equals("stop") ? "stopped" : "killed");
            System.out.println("Simulation " + p[3] + " " + d_sims.get(Integer.valueOf(p[3])));
        }
        else
            code = 404;
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    /** Arguments: the port, then the folder for uploaded files (default: cloud-files). */
    public static void main(String[] args) throws IOException {
        Path root = Path.of(args.length > 1 ? args[1] : "cloud-files");
        new CloudServiceStandIn(Integer.parseInt(args[0]), root);
        System.out.println("Cloud FDS service stand-in on loopback port " + args[0] + ", files in " + root.toAbsolutePath());
    }
}
