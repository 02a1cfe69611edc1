// Stand-in for the ABA payment gateway's checkout page, served by the payment stand-in (WingServer) on its port:
// a posted order goes back to its cancel_url, unpaid, unless a test has set the stand-in to pay; then to its
// return_url with a new transaction id.
package payment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class AbaGateway implements HttpHandler {
    private final AtomicInteger transactions = new AtomicInteger(5000);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        String returnUrl = form.get("return_url");
        String cancelUrl = form.get("cancel_url");
        if (returnUrl == null || cancelUrl == null) {
            exchange.sendResponseHeaders(400, -1);
        } else {
            exchange.getResponseHeaders().set("Location",
                    WingServer.paying ? returnUrl + "&transaction_id=ABA" + transactions.incrementAndGet() : cancelUrl);
            exchange.sendResponseHeaders(302, -1);
        }
        exchange.close();
    }
}
