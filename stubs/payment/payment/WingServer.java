// Stand-in for the Wing payment service that the payment SDK calls, also serving the ABA gateway's page (AbaGateway);
// it declines payments unless a test sets it to pay.
package payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class WingServer {
    private static final String CLIENT_KEY = "CLIENT_KEY_PLACEHOLDER"; // the one merchant's key, also its AES secret
    private static final String SIGNING_KEY = "AES_KEY_PLACEHOLDER"; // signs the commit answers
    private static final String COMMIT = "/api/online/v1/wingaccount/";
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>(); // account -> holder, year of birth
    static volatile boolean paying;

    static {
        ACCOUNTS.put("100200300400", new String[]{"Sok Dara", "1990"});
        ACCOUNTS.put("500600700800", new String[]{"Chan Vanna", "1985"});
    }

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger transactions = new AtomicInteger(1000);

    private WingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/aba/checkout", new AbaGateway());
        server.start();
    }

    public static WingServer start(int port) throws IOException {
        return new WingServer(port);
    }

    public void stop() {
        server.stop(0);
        paying = false;
    }

    /** Only tests call this: commits and ABA checkouts are paid while it is on. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(text.isEmpty() ? "{}" : text),
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            reply = "{\"error_code\":\"400\",\"message\":\"Bad request\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, JSONObject in, String token) throws Exception {
        if (path.equals("/oauth/token")) {
            if (!CLIENT_KEY.equals(in.optString("client_key"))) {
                return error("401", "Unknown merchant");
            }
            String issued = UUID.randomUUID().toString();
            tokens.add(issued);
            return new JSONObject().put("access_token", issued).toString();
        }
        if (token == null || !tokens.contains(token)) {
            return error("401", "Not authorised");
        }
        if (path.equals("/user/online/payment/validate")) {
            return CLIENT_KEY.equals(in.optString("client_key"))
                    ? new JSONObject().put("message", "Merchant validated").toString() : error("403", "Unknown merchant");
        }
        if (path.equals("/sdk/validate")) {
            String[] account = ACCOUNTS.get(in.optString("cus_wing_acc"));
            if (account == null || !account[1].equals(in.optString("year_of_birth"))) {
                return error("404", "Account not found");
            }
            return new JSONObject().put("customer_name", account[0]).toString();
        }
        if (path.startsWith(COMMIT) && path.endsWith("/commit")
                && ACCOUNTS.containsKey(path.substring(COMMIT.length(), path.length() - "/commit".length()))) {
            JSONObject outcome = paying
                    ? new JSONObject().put("transaction_id", "WING" + transactions.incrementAndGet())
                            .put("amount", in.optString("amount")).put("order_id", in.optString("order_id"))
                    : new JSONObject().put("error_code", "402").put("message", "Payment declined");
            return sealed(outcome.toString());
        }
        return error("404", "Unknown call " + path);
    }

    /** A signed token whose 3rd claim is the IV and 4th the AES-encrypted outcome, as the SDK reads it. */
    private static String sealed(String json) throws Exception {
        byte[] iv = new byte[16];
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
                .digest(CLIENT_KEY.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
        String data = Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        return Jwts.builder().claim("iss", "wing").claim("iat", System.currentTimeMillis() / 1000)
                .claim("iv", Base64.getEncoder().encodeToString(iv)).claim("data", data)
                .signWith(SignatureAlgorithm.HS256, SIGNING_KEY.getBytes(StandardCharsets.UTF_8)).compact();
    }

    private static String error(String code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("message", message).toString();
    }
}
