// Stand-in for the config server the app loads its config from, which can't be had here (see
// README). It serves the configs stored in a folder as JSON over HTTPS on this machine:
// GET /configs/<id> answers <folder>/<id>.json, 403 when <id> is a line of <folder>/blocked.txt
// and 404 for an unknown id. Its key pair is stubs/config-server.p12 (password "changeit", made
// for the name localhost), which the app trusts through -Djavax.net.ssl.trustStore.
// usage: java stubs/ConfigServer.java <port> <folder>
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path folder = Path.of(args[1]);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("keystore", "stubs/config-server.p12")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/configs/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/configs/".length());
            Path config = folder.resolve(id + ".json");
            Path blocked = folder.resolve("blocked.txt");
            int status = 200;
            byte[] body;
            if (!id.matches("[A-Za-z0-9_-]+") || !Files.isRegularFile(config)) {
                status = 404;
                body = ("No config " + id).getBytes(StandardCharsets.UTF_8);
            } else if (Files.exists(blocked) && Files.readAllLines(blocked).stream().anyMatch(line -> line.trim().equals(id))) {
                status = 403;
                body = ("App " + id + " is blocked").getBytes(StandardCharsets.UTF_8);
            } else {
                body = Files.readAllBytes(config);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Config server: https://localhost:" + port + "/configs/<id> from " + folder);
    }
}
