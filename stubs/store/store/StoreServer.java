// Stand-in for the store server: answers the app's magenative routes from seed.json, with state in memory.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StoreServer {
    interface Route { JSONObject run(Req r) throws Exception; }

    static final class Fail extends RuntimeException { Fail(String m) { super(m); } }

    /** One api_token: the visitor's cart, login, currency, language and checkout choices. */
    static final class Session {
        final String token; String currency, lang, store = "0", coupon, shipMethod, payMethod, tracking; int reward;
        JSONObject customer, buyer, shipAddr, payAddr; JSONArray guestCart = new JSONArray();
        Session(String token, String currency, String lang) { this.token = token; this.currency = currency; this.lang = lang; }
    }

    static final class Req {
        final Map<String, String> p; final Session s;
        Req(Map<String, String> p, Session s) { this.p = p; this.s = s; }
        String get(String k) { return p.getOrDefault(k, "").trim(); }
        int num(String k, String msg) { try { return Integer.parseInt(get(k)); } catch (NumberFormatException e) { throw new Fail(msg); } }
    }

    private static final Set<String> OPEN = Set.of("initialize", "fetchToken", "payment/success", "payment/failure");
    private static final String EMAIL = "^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$", LOGIN = "Warning: You must login or create an account to access this page!";
    private static final Pattern OPTION = Pattern.compile("option\\[(\\d+)\\](\\[\\d+\\])?"), CUSTOM = Pattern.compile("custom_field\\[\\w+\\]\\[(\\d+)\\]");
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>(), categories = new LinkedHashMap<>(), currencies = new LinkedHashMap<>();
    private final JSONObject seed, config;
    /**
     * Orders, returns and devices live only in this process's memory, unlike OpenCart, which keeps
     * them in its database.
     */
    private final JSONArray customers, reviews, orders = new JSONArray(), returns = new JSONArray(), devices = new JSONArray();
    private final int port;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private int seq = 1000;

    public static StoreServer start(int port) throws Exception { return new StoreServer(port); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8791;
        start(port);
        System.out.println("Store stand-in listening on http://127.0.0.1:" + port + "/index.php?route=magenative/");
    }

    public StoreServer(int port) throws Exception {
        this.port = port;
        InputStream in = StoreServer.class.getResourceAsStream("/seed.json");
        seed = new JSONObject(new String(in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/store/seed.json")), UTF_8));
        config = seed.getJSONObject("config");
        for (JSONObject p : list(seed.getJSONArray("products"))) products.put(p.getString("product_id"), p);
        for (JSONObject c : list(seed.getJSONArray("categories"))) categories.put(c.getString("category_id"), c);
        for (JSONObject c : list(seed.getJSONArray("currencies"))) currencies.put(c.getString("code"), c);
        customers = seed.getJSONArray("customers");
        reviews = seed.getJSONArray("reviews");
        table();
        for (JSONObject c : list(customers)) for (JSONObject o : list((JSONArray) c.remove("orders"))) {
            Session s = new Session("seed", config.getString("default_currency"), "1");
            s.customer = c;
            for (JSONObject l : list(o.getJSONArray("lines"))) cart(s).put(line(l.getString("product_id"), l.getInt("quantity"), l.getJSONObject("option")));
            s.shipAddr = s.payAddr = find(c.getJSONArray("addresses"), "address_id", o.getString("address_id"));
            s.shipMethod = o.getString("shipping");
            s.payMethod = o.getString("payment");
            placeOrder(s, o.getString("date_added"), o.getString("order_id")).put("status", o.getString("status"));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    // ---- the handler table ----
    private void table() {
        routes.put("initialize", r -> {
            JSONObject st = new JSONObject(seed.getJSONObject("settings").toString());
            st.put("magenative_app_logo", img(st.getString("magenative_app_logo"))).put("magenative_app_login_backoground", img(st.getString("magenative_app_login_backoground")));
            return ok(null).put("settings", st.put("cart_count", r.s == null ? "0" : count(r.s)));
        });
        routes.put("fetchToken", r -> {
            JSONObject st = seed.getJSONObject("settings");
            check(r.get("username").equals(st.getString("magenative_api_username")) && r.get("key").equals(st.getString("magenative_api_key")), "Warning: Incorrect API key or username!");
            Session s = new Session(UUID.randomUUID().toString().replace("-", ""), config.getString("default_currency"), st.getString("magenative_language"));
            sessions.put(s.token, s);
            return ok("Success: API session successfully started!").put("api_token", s.token);
        });
        routes.put("store", r -> ok(null).put("stores", seed.getJSONArray("stores")));
        routes.put("currency", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject c : currencies.values()) a.put(new JSONObject(c.toString()));
            return ok(null).put("stores", a).put("currency", r.s.currency);
        });
        routes.put("currency/set", r -> {
            check(currencies.containsKey(r.get("currency_code")), "Warning: Currency code is invalid!");
            r.s.currency = r.get("currency_code");
            return ok("Success: Your currency has been changed!");
        });
        routes.put("language", r -> ok(null).put("languages", seed.getJSONArray("languages")).put("language_id", r.s.lang));
        routes.put("language/set", r -> {
            check(find(seed.getJSONArray("languages"), "language_id", r.get("language_id")) != null, "Warning: Language is invalid!");
            r.s.lang = r.get("language_id");
            return ok("Success: Your language has been changed!");
        });
        routes.put("home", this::home);
        routes.put("category/lists", r -> {
            String parent = r.p.containsKey("parent_id") ? r.get("parent_id") : "0";
            check(parent.equals("0") || categories.containsKey(parent), "Category not found!");
            JSONArray cs = new JSONArray(), ps = new JSONArray();
            for (JSONObject c : categories.values()) if (c.getString("parent_id").equals(parent)) cs.put(category(c, r.s));
            if (!parent.equals("0")) for (JSONObject p : inCategory(parent)) ps.put(summary(p, r.s));
            return ok(null).put("categories", cs).put("products", ps);
        });
        routes.put("product/lists", r -> {
            check(categories.containsKey(r.get("category_id")), "Category not found!");
            List<JSONObject> all = inCategory(r.get("category_id")), ps = new ArrayList<>();
            List<String> want = Arrays.asList(r.get("filters").split(","));
            for (JSONObject p : all) if (r.get("filters").isEmpty() || !Collections.disjoint(want, strings(p.optJSONArray("filters")))) ps.add(p);
            JSONArray groups = new JSONArray();
            for (JSONObject g : list(seed.getJSONArray("filter_groups"))) {
                JSONArray used = new JSONArray();
                for (JSONObject f : list(g.getJSONArray("filter"))) for (JSONObject p : all) if (strings(p.optJSONArray("filters")).contains(f.getString("filter_id"))) { used.put(f); break; }
                if (used.length() > 0) groups.put(new JSONObject().put("filter_group_id", g.get("filter_group_id")).put("name", g.getString("name")).put("filter", used));
            }
            return ok(null).put("products", page(ps, r)).put("total", String.valueOf(ps.size())).put("sorts", seed.getJSONArray("sorts")).put("filters", groups);
        });
        routes.put("search", r -> {
            List<JSONObject> ps = new ArrayList<>();
            String[] words = r.get("search").toLowerCase().split("\\s+");
            for (JSONObject p : products.values()) {
                String text = (name(p, r.s) + " " + p.optString("model")).toLowerCase();
                boolean all = !r.get("search").isEmpty();
                for (String w : words) all &= text.contains(w);
                if (all) ps.add(p);
            }
            JSONArray page = page(ps, r);
            check(page.length() > 0, "There is no product that matches the search criteria.");
            return ok(null).put("products", page).put("total", String.valueOf(ps.size())).put("sorts", seed.getJSONArray("sorts"));
        });
        routes.put("product/get", this::product);
        routes.put("review", r -> {
            JSONObject p = products.get(r.get("product_id"));
            check(p != null, "Product not found!");
            JSONArray a = new JSONArray();
            for (JSONObject v : list(reviews)) if (v.getString("product_id").equals(r.get("product_id")))
                a.put(new JSONObject().put("author", v.getString("author")).put("text", v.getString("text")).put("rating", v.getString("rating")).put("date_added", v.getString("date_added")));
            return ok(null).put("reviews", a).put("review_total", String.valueOf(a.length()));
        });
        routes.put("review/add", r -> {
            check(products.containsKey(r.get("product_id")), "Product not found!");
            check(r.s.customer != null || config.getBoolean("review_guest"), "Warning: Please login or register to review");
            len(r.get("name"), 3, 25, "Review Name must be between 3 and 25 characters!");
            len(r.get("text"), 25, 1000, "Review Text must be between 25 and 1000 characters!");
            int rating = (int) Math.round(parseDouble(r.get("rating")));
            check(rating >= 1 && rating <= 5, "Warning: Please select a review rating!");
            reviews.put(new JSONObject().put("product_id", r.get("product_id")).put("author", r.get("name")).put("text", r.get("text")).put("rating", rating).put("date_added", today()));
            return ok("Thank you for your review.");
        });

        // customer
        routes.put("customer/login", r -> {
            JSONObject c = byEmail(r.get("email"));
            check(c != null && c.has("password") && c.getString("password").equals(r.get("password")), "Warning: No match for E-Mail Address and/or Password.");
            return login(r.s, c, "Success: You have logged in.");
        });
        routes.put("sociallogin/create", r -> {
            check(r.get("email").matches(EMAIL), "E-Mail Address does not appear to be valid!");
            JSONObject c = byEmail(r.get("email"));
            if (c == null) customers.put(c = newCustomer(r.get("firstname"), r.get("lastname"), r.get("email"), "", new JSONObject()));
            c.put("social_" + r.get("type"), r.get("user_id"));
            return login(r.s, c, "Success: You have logged in.");
        });
        routes.put("forgot/password", r -> {
            JSONObject c = byEmail(r.get("email"));
            check(c != null, "Warning: The E-Mail Address was not found in our records, please try again!");
            // Only a reset code is stored and no e-mail goes out, while OpenCart mails a reset
            // link.
            c.put("reset_code", UUID.randomUUID().toString());
            return ok("An email with a confirmation link has been sent your email address.");
        });
        routes.put("customer/getformfields", r -> ok(null).put("fields", labels("register_fields")).put("custom_fields", customFields("account")));
        routes.put("customer/create", r -> {
            checkFields("register_fields", r.p, null);
            JSONObject c = newCustomer(r.get("firstname"), r.get("lastname"), r.get("email"), r.get("telephone"), custom("account", r.p));
            customers.put(c.put("password", r.get("password")).put("newsletter", r.get("newsletter").equals("true")));
            return login(r.s, c, "Your Account Has Been Created!");
        });
        routes.put("customer", r -> {
            checkFields("register_fields", r.p, byEmail(r.get("email")), "firstname", "lastname", "email", "telephone");
            check(r.get("customer_id").isEmpty() || r.get("customer_id").equals("0") || find(customers, "customer_id", r.get("customer_id")) != null, "Warning: Customer could not be found!");
            r.s.buyer = new JSONObject().put("firstname", r.get("firstname")).put("lastname", r.get("lastname")).put("email", r.get("email")).put("telephone", r.get("telephone"));
            return ok("You have successfully modified customers");
        });
        routes.put("customer/update", r -> {
            JSONObject c = me(r);
            checkFields("register_fields", r.p, c, "firstname", "lastname", "email", "telephone");
            for (String k : new String[]{"firstname", "lastname", "email", "telephone"}) c.put(k, r.get(k));
            return ok("Success: Your account has been successfully updated.");
        });
        routes.put("customer/getaddresses", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject x : list(me(r).getJSONArray("addresses"))) a.put(addressData(x).put("address_id", x.getString("address_id")).put("address", html(x)));
            return ok(null).put("addresses", a);
        });
        routes.put("customer/getaddressfields", r -> {
            JSONObject f = labels("address_fields"), zones = new JSONObject();
            JSONArray cs = new JSONArray();
            for (JSONObject c : list(seed.getJSONArray("countries"))) {
                cs.put(new JSONObject().put("country_id", c.getString("country_id")).put("name", c.getString("name")));
                JSONArray z = new JSONArray();
                for (JSONObject x : list(c.getJSONArray("zones"))) z.put(new JSONObject(x.toString()).put("country_id", c.getString("country_id")));
                zones.put(c.getString("country_id"), z);
            }
            JSONObject out = ok(null).put("fields", f.put("countries", cs).put("zone", zones)).put("custom_fields", customFields("address"));
            if (!r.get("address_id").isEmpty()) out.put("data", addressData(myAddress(r)));
            return out;
        });
        routes.put("customer/addaddress", r -> {
            JSONObject c = me(r), a = readAddress(r.p).put("address_id", String.valueOf(++seq));
            c.getJSONArray("addresses").put(a);
            if (c.optString("address_id", "0").equals("0")) c.put("address_id", a.getString("address_id"));
            return ok("Your address has been successfully added");
        });
        routes.put("customer/updateaddress", r -> {
            JSONObject a = myAddress(r), n = readAddress(r.p);
            for (Iterator<String> k = n.keys(); k.hasNext(); ) { String key = k.next(); a.put(key, n.get(key)); }
            return ok("Your address has been successfully updated");
        });
        routes.put("customer/deleteaddress", r -> {
            JSONObject c = me(r), a = myAddress(r);
            check(!a.getString("address_id").equals(c.optString("address_id")), "Warning: You can not delete your default address!");
            JSONArray all = c.getJSONArray("addresses");
            all.remove(list(all).indexOf(a));
            return ok("Your address has been successfully deleted");
        });
        routes.put("customer/reward", r -> {
            JSONArray a = new JSONArray(), own = me(r).getJSONArray("rewards");
            for (int i = own.length() - 1; i >= 0; i--) a.put(new JSONObject(own.getJSONObject(i).toString()));
            return ok(null).put("total", String.valueOf(balance(r.s.customer))).put("rewards", a);
        });
        routes.put("customer/orders", r -> {
            JSONArray a = new JSONArray();
            String id = me(r).getString("customer_id");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                if (o.getString("customer_id").equals(id)) a.put(new JSONObject().put("order_id", o.getString("order_id")).put("name", o.getString("shipping_firstname") + " " + o.getString("shipping_lastname"))
                        .put("status", o.getString("status")).put("date_added", o.getString("date_added")).put("products", String.valueOf(o.getJSONArray("products").length())).put("total", orderMoney(o, o.getDouble("total"))));
            }
            return ok(null).put("orders", a);
        });
        routes.put("affiliate/view", r -> ok(null).put("affiliate", me(r).has("affiliate") ? me(r).getJSONObject("affiliate") : (Object) false));
        routes.put("affiliate/create", r -> {
            check(!me(r).has("affiliate"), "Warning: You are already registered as an affiliate!");
            JSONObject a = readAffiliate(r).put("tracking", UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase()).put("commission", config.getDouble("commission"));
            r.s.customer.put("affiliate", a);
            return ok("Success: Your affiliate account has been created!").put("code", a.getString("tracking"));
        });
        routes.put("affiliate/update", r -> {
            check(me(r).has("affiliate"), "Warning: You are not registered as an affiliate!");
            JSONObject a = r.s.customer.getJSONObject("affiliate"), n = readAffiliate(r);
            for (Iterator<String> k = n.keys(); k.hasNext(); ) { String key = k.next(); a.put(key, n.get(key)); }
            return ok("Success: Your affiliate account has been updated.").put("code", a.getString("tracking"));
        });
        routes.put("transaction", r -> {
            JSONArray a = new JSONArray();
            double sum = 0;
            for (JSONObject t : list(me(r).getJSONArray("transactions"))) {
                sum += t.getDouble("amount");
                a.put(new JSONObject().put("amount", money(r.s, t.getDouble("amount"))).put("description", t.getString("description")).put("date_added", t.getString("date_added")));
            }
            return ok(null).put("transactions", a).put("total", money(r.s, sum));
        });
        routes.put("return", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject t : list(returns)) if (t.getString("customer_id").equals(me(r).getString("customer_id")))
                a.put(new JSONObject().put("return_id", t.getString("return_id")).put("order_id", t.getString("order_id")).put("name", t.getString("firstname") + " " + t.getString("lastname"))
                        .put("status", t.getString("status")).put("date_added", t.getString("date_added")));
            return ok(null).put("returns", a);
        });
        routes.put("return/prepare", r -> {
            JSONObject c = me(r), o = order(r.s, r.get("order_id")), line = returnLine(o, r.get("product_id"));
            return ok(null).put("return", new JSONObject().put("return_reasons", seed.getJSONArray("return_reasons")).put("firstname", c.getString("firstname")).put("lastname", c.getString("lastname"))
                    .put("email", c.getString("email")).put("telephone", c.getString("telephone")).put("order_id", o.getString("order_id")).put("date_ordered", o.getString("date_added"))
                    .put("product", line.getString("name")).put("model", line.getString("model")).put("quantity", line.getString("quantity")));
        });
        routes.put("return/add", r -> {
            JSONObject c = me(r), o = order(r.s, r.get("order_id")), line = returnLine(o, r.get("product_id"));
            checkFields("register_fields", r.p, byEmail(r.get("email")), "firstname", "lastname", "email", "telephone");
            len(r.get("product"), 1, 255, "Product Name must be greater than 1 and less than 255 characters!");
            len(r.get("model"), 1, 64, "Product Model must be greater than 1 and less than 64 characters!");
            JSONObject reason = find(seed.getJSONArray("return_reasons"), "return_reason_id", r.get("return_reason_id"));
            check(reason != null, "Warning: You must select a return product reason!");
            int q = r.num("quantity", "Quantity must be a number!");
            check(q >= 1 && q <= line.getInt("quantity"), "Quantity must be between 1 and " + line.getInt("quantity") + "!");
            JSONObject t = new JSONObject().put("return_id", String.valueOf(++seq)).put("customer_id", c.getString("customer_id")).put("order_id", o.getString("order_id")).put("product_id", line.getString("product_id"))
                    .put("reason", reason.getString("name")).put("opened", r.get("opened").equals("true")).put("quantity", q).put("comment", r.get("comment")).put("status", "Pending").put("date_added", today());
            for (String k : new String[]{"firstname", "lastname", "email", "telephone", "product", "model", "date_ordered"}) t.put(k, r.get(k));
            returns.put(t);
            return ok("Thank you for submitting your return request. Your request has been sent to the relevant department for processing.");
        });
        routes.put("wishlist", r -> {
            JSONArray w = arr(me(r), "wishlist");
            if (r.p.containsKey("remove")) {
                int i = strings(w).indexOf(r.get("remove"));
                check(i >= 0, "Warning: This product is not in your wishlist!");
                w.remove(i);
                return ok("Success: You have modified your wishlist!");
            }
            JSONArray a = new JSONArray();
            for (String id : strings(w)) if (products.containsKey(id)) a.put(summary(products.get(id), r.s));
            return ok(null).put("products", a);
        });
        routes.put("wishlist/add", r -> {
            JSONObject p = products.get(r.get("product_id"));
            check(p != null, "Product not found!");
            JSONArray w = arr(me(r), "wishlist");
            if (!strings(w).contains(r.get("product_id"))) w.put(r.get("product_id"));
            return ok("Success: You have added " + name(p, r.s) + " to your wishlist!");
        });

        // cart and checkout
        routes.put("cart/products", r -> {
            JSONArray lines = new JSONArray();
            for (JSONObject l : list(cart(r.s))) {
                JSONObject p = products.get(l.getString("product_id"));
                int q = l.getInt("quantity");
                double u = unit(p, q, l.getJSONObject("option"));
                lines.put(new JSONObject().put("cart_id", l.getString("cart_id")).put("product_id", p.getString("product_id")).put("name", name(p, r.s)).put("model", p.getString("model"))
                        .put("image", img(p.getString("image"))).put("option", optionLines(p, l.getJSONObject("option"))).put("quantity", String.valueOf(q)).put("available_stock", p.getString("quantity"))
                        .put("minimum", p.getString("minimum")).put("stock", q <= p.getInt("quantity")).put("price", money(r.s, u)).put("total", money(r.s, u * q)));
            }
            if (lines.length() == 0) return fail("Your shopping cart is empty!").put("count", "0");
            JSONObject out = ok(null).put("products", lines).put("count", count(r.s)).put("coupon_applied", r.s.coupon != null).put("coupon", r.s.coupon).put("totals", shownTotals(r.s));
            if (r.s.customer != null) out.put("reward_available", String.valueOf(balance(r.s.customer)));
            String why = cartProblem(r.s);
            if (why != null) out.put("allow_checkout", false).put("message", why);
            return out;
        });
        routes.put("cart/add", r -> {
            JSONObject p = products.get(r.get("product_id")), opts = options(r.p);
            if (p == null) return fail(null).put("message", new JSONArray().put("Product not found!"));
            JSONArray errors = new JSONArray();
            int q = r.get("quantity").isEmpty() ? 1 : (int) parseDouble(r.get("quantity"));
            if (q < 1) errors.put("Quantity must be at least 1!");
            else if (q < p.getInt("minimum")) errors.put("Minimum quantity for " + name(p, r.s) + " is " + p.getInt("minimum") + "!");
            for (JSONObject o : list(p.optJSONArray("options"))) {
                List<String> ids = chosen(opts, o.getString("product_option_id"));
                boolean valid = !ids.isEmpty();
                if (o.has("product_option_value")) for (String id : ids) valid &= find(o.getJSONArray("product_option_value"), "product_option_value_id", id) != null;
                if (o.optBoolean("required") && !valid) errors.put(o.getString("name") + " required!");
                if (!valid) opts.remove(o.getString("product_option_id"));
            }
            if (errors.length() > 0) return fail(null).put("message", errors);
            JSONObject same = null;
            for (JSONObject l : list(cart(r.s))) if (l.getString("product_id").equals(p.getString("product_id")) && l.getJSONObject("option").toString().equals(opts.toString())) same = l;
            if (same != null) same.put("quantity", same.getInt("quantity") + q); else cart(r.s).put(line(p.getString("product_id"), q, opts));
            if (!r.get("tracking").isEmpty()) r.s.tracking = r.get("tracking");
            return ok("Success: You have added " + name(p, r.s) + " to your shopping cart!").put("count", count(r.s));
        });
        routes.put("cart/edit", r -> {
            JSONObject l = cartLine(r);
            int q = r.num("quantity", "Quantity must be a number!");
            if (q <= 0) return removeLine(r, l);
            JSONObject p = products.get(l.getString("product_id"));
            check(q >= p.getInt("minimum"), "Minimum quantity for " + name(p, r.s) + " is " + p.getInt("minimum") + "!");
            l.put("quantity", q);
            return ok("Success: You have modified your shopping cart!");
        });
        routes.put("cart/remove", r -> removeLine(r, cartLine(r)));
        routes.put("coupon", r -> {
            JSONObject c = find(seed.getJSONArray("coupons"), "code", r.get("coupon"));
            check(c != null && cart(r.s).length() > 0 && subTotal(r.s) >= c.getDouble("total"), "Warning: Coupon is either invalid, expired or reached its usage limit!");
            r.s.coupon = c.getString("code");
            return ok("Success: Your coupon discount has been applied!");
        });
        routes.put("coupon/remove", r -> {
            check(r.s.coupon != null, "Warning: No coupon has been applied!");
            r.s.coupon = null;
            return ok("Success: Your coupon discount has been removed!");
        });
        routes.put("reward", r -> {
            check(r.s.customer != null, "Warning: You must be logged in to use reward points!");
            int points = r.get("reward").isEmpty() ? 0 : r.num("reward", "Warning: Please enter the amount of reward points to use!");
            check(points > 0, "Warning: Please enter the amount of reward points to use!");
            check(points <= balance(r.s.customer), "Warning: You don't have " + points + " reward points!");
            int old = r.s.reward;
            r.s.reward = 0;
            JSONArray t = totals(r.s);
            r.s.reward = old;
            int max = (int) Math.floor((valueOf(t, "sub_total") + valueOf(t, "coupon")) / config.getDouble("reward_point_value") + 1e-9);
            check(points <= max, "Warning: The maximum number of points that can be applied is " + max + "!");
            r.s.reward = points;
            return ok("Success: Your reward points discount has been applied!");
        });
        routes.put("shipping/address", r -> setAddress(r, true));
        routes.put("payment/address", r -> setAddress(r, false));
        routes.put("shipping/methods", r -> {
            check(cart(r.s).length() > 0, "Warning: Your shopping cart is empty!");
            check(r.s.shipAddr != null, "Warning: Shipping address required!");
            JSONArray a = new JSONArray();
            for (JSONObject m : shipMethods(r.s)) a.put(new JSONObject().put("code", m.getString("code")).put("title", m.getString("title")).put("cost", money(r.s, m.getDouble("cost"))));
            return ok(null).put("methods", a);
        });
        routes.put("shipping/method", r -> {
            check(r.s.shipAddr != null, "Warning: Shipping address required!");
            check(find(new JSONArray(shipMethods(r.s)), "code", r.get("code")) != null, "Warning: Shipping method required!");
            r.s.shipMethod = r.get("code");
            return ok("Success: You have changed shipping method!");
        });
        routes.put("payment/methods", r -> {
            check(r.s.payAddr != null, "Warning: Payment address required!");
            JSONArray a = new JSONArray();
            for (JSONObject m : list(seed.getJSONArray("payment_methods"))) a.put(new JSONObject().put("code", m.getString("code")).put("title", m.getString("title")));
            return ok(null).put("methods", a);
        });
        routes.put("payment/method", r -> {
            check(r.s.payAddr != null, "Warning: Payment address required!");
            check(find(seed.getJSONArray("payment_methods"), "code", r.get("code")) != null, "Warning: Payment method required!");
            r.s.payMethod = r.get("code");
            return ok("Success: You have changed payment method!");
        });
        routes.put("order/add", r -> {
            Session s = r.s;
            check(cart(s).length() > 0, "Warning: Your shopping cart is empty!");
            String why = cartProblem(s);
            check(why == null, why);
            check(s.buyer != null || s.customer != null, "Warning: Customer details required!");
            check(s.payAddr != null, "Warning: Payment address required!");
            check(s.shipAddr != null, "Warning: Shipping address required!");
            check(find(new JSONArray(shipMethods(s)), "code", s.shipMethod) != null, "Warning: Shipping method required!");
            check(s.payMethod != null, "Warning: Payment method required!");
            JSONObject c = cur(s), o = placeOrder(s, today(), String.valueOf(++seq));
            return ok("Success: new order placed with ID: " + o.getString("order_id")).put("order_id", o.getString("order_id"))
                    .put("total", String.format(Locale.US, "%." + c.getInt("decimals") + "f", o.getDouble("total") * o.getDouble("currency_value")));
        });
        routes.put("order/info", r -> {
            JSONObject o = order(r.s, r.get("order_id")), out = new JSONObject(), shipping = null;
            for (String k : new String[]{"order_id", "status", "date_added", "telephone", "shipping_firstname", "shipping_lastname", "shipping_address_1", "shipping_address_2", "shipping_city",
                    "shipping_zone", "shipping_postcode", "shipping_country", "shipping_method", "payment_method"}) out.put(k, o.getString(k));
            JSONArray lines = new JSONArray(), totals = new JSONArray();
            for (JSONObject l : list(o.getJSONArray("products"))) lines.put(new JSONObject(l.toString()).put("image", img(l.getString("image"))).put("price", orderMoney(o, l.getDouble("price"))).put("total", orderMoney(o, l.getDouble("total"))));
            double discount = 0;
            for (JSONObject t : list(o.getJSONArray("totals"))) {
                totals.put(new JSONObject().put("title", t.getString("title")).put("value", orderMoney(o, t.getDouble("value"))));
                if (t.getString("code").equals("shipping")) shipping = t;
                if (t.getString("code").equals("coupon") || t.getString("code").equals("reward")) discount += t.getDouble("value");
            }
            out.put("order_status", o.getString("status")).put("products", lines).put("total", orderMoney(o, o.getDouble("total")));
            if (shipping != null) out.put("shiping_charges", orderMoney(o, shipping.getDouble("value")));
            if (discount != 0) out.put("discount", orderMoney(o, discount));
            return ok(null).put("order", out).put("totals", totals);
        });
        routes.put("confirmorder", r -> {
            JSONObject o = order(r.s, r.get("order_id"));
            if (!r.get("transaction_id").isEmpty()) o.put("transaction_id", r.get("transaction_id")).put("paid", true);
            boolean online = find(seed.getJSONArray("payment_methods"), "code", o.getString("payment_code")).getBoolean("online");
            check(!online || o.optBoolean("paid"), "Payment for order #" + o.getString("order_id") + " has not been received.");
            if (o.getString("status").equals("Pending") || o.getString("status").equals("Failed")) o.put("status", "Processing");
            return ok("Thank you! Your order #" + o.getString("order_id") + " has been confirmed.");
        });
        routes.put("payment/success", r -> {
            JSONObject o = find(orders, "order_id", r.get("order_id"));
            check(o != null, "Warning: Order not found!");
            o.put("paid", true).put("transaction_id", r.get("transaction_id")).put("status", "Processing");
            return ok("Payment received for order #" + o.getString("order_id") + ".").put("order_id", o.getString("order_id"));
        });
        routes.put("payment/failure", r -> {
            JSONObject o = find(orders, "order_id", r.get("order_id"));
            check(o != null, "Warning: Order not found!");
            if (!o.optBoolean("paid")) o.put("status", "Failed");
            return ok("Payment for order #" + o.getString("order_id") + " was cancelled.").put("order_id", o.getString("order_id"));
        });
        routes.put("device/register", r -> {
            check(!r.get("device_id").isEmpty(), "Warning: Device id required!");
            JSONObject d = find(devices, "device_id", r.get("device_id"));
            if (d == null) devices.put(d = new JSONObject().put("device_id", r.get("device_id")));
            d.put("email", r.get("email")).put("type", r.get("type")).put("imei", r.get("imei"));
            return ok("Success: Device registered.");
        });
    }

    // ---- HTTP ----
    private void serve(HttpExchange ex) throws java.io.IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equals(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            String route = p.getOrDefault("route", ""), page = route.startsWith("information/") ? seed.getJSONObject("information").optString(route.substring(12), null) : null;
            Route h = path.equals("/index.php") && route.startsWith("magenative/") ? routes.get(route.substring(11)) : null;
            if (path.startsWith("/image/")) { body = png(path); type = "image/png"; }
            else if (page != null) { body = page.getBytes(UTF_8); type = "text/html; charset=utf-8"; }
            else if (h == null) { code = 404; body = fail("Unknown route: " + route).toString().getBytes(UTF_8); }
            else synchronized (this) { body = run(h, route.substring(11), p).toString().getBytes(UTF_8); }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private JSONObject run(Route h, String name, Map<String, String> p) throws Exception {
        Session s = sessions.get(p.getOrDefault("api_token", ""));
        if (s == null && !OPEN.contains(name)) return fail("Warning: You do not have permission to access the API!");
        if (s != null && !p.getOrDefault("store_id", "").isEmpty()) s.store = p.get("store_id");
        try { return h.run(new Req(p, s)); } catch (Fail f) { return fail(f.getMessage()); }
    }

    private static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i));
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) { try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; } }

    /** A solid square whose colour comes from the image name. */
    private static byte[] png(String name) throws java.io.IOException {
        // Every image path gets a generated 48 by 48 square rather than a stored image file.
        BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int c = (name.hashCode() & 0x7F7F7F) + 0x404040;
        for (int i = 0; i < 48 * 48; i++) im.setRGB(i % 48, i / 48, c);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(im, "png", o);
        return o.toByteArray();
    }

    // ---- catalogue ----
    private JSONObject home(Req r) throws Exception {
        JSONObject h = seed.getJSONObject("home"), order = new JSONObject(), home = new JSONObject();
        JSONArray keys = h.getJSONArray("sort_order");
        for (int i = 0; i < keys.length(); i++) {
            String k = keys.getString(i);
            JSONObject src = h.getJSONObject(k), sec = new JSONObject().put("status", 1).put("title", src.optString("title")).put("sub_title", src.optString("sub_title"));
            JSONArray a = new JSONArray();
            if (k.equals("bannerone")) {
                for (JSONObject s : list(src.getJSONArray("slides"))) {
                    String link = s.getString("link_id");
                    if (s.getString("link_type").equals("website") && !link.startsWith("http")) link = "http://127.0.0.1:" + port + "/index.php?route=" + link;
                    a.put(new JSONObject(s.toString()).put("image", img(s.getString("image"))).put("link_id", link));
                }
                sec.put("banners", new JSONArray().put(new JSONObject().put("slides", a)));
            } else if (k.equals("footer")) sec.put("footer_image_url", img(src.getString("footer_image"))).put("footer_text", src.getString("footer_text"));
            else if (k.equals("product")) {
                for (String id : strings(src.getJSONArray("product_ids"))) a.put(summary(products.get(id), r.s));
                sec.put("products", a);
            } else {
                for (String id : strings(src.getJSONArray("category_ids"))) a.put(category(categories.get(id), r.s));
                sec.put(k.equals("category") ? "categories" : "category_grids", a);
            }
            order.put(k, i + 1);
            home.put(k, sec);
        }
        return ok(null).put("sort_order", order).put("home", home);
    }

    private JSONObject product(Req r) throws Exception {
        JSONObject p = r.get("product_id").isEmpty() ? find(seed.getJSONArray("products"), "sku", r.get("sku")) : products.get(r.get("product_id"));
        check(p != null, "Product not found!");
        Session s = r.s;
        JSONObject out = summary(p, s);
        JSONArray images = new JSONArray(), options = new JSONArray(), discounts = new JSONArray(), related = new JSONArray();
        for (String i : strings(p.optJSONArray("images"))) images.put(new JSONObject().put("popup", img(i)).put("thumb", img(i)));
        for (JSONObject o : list(p.optJSONArray("options"))) {
            JSONObject x = new JSONObject().put("product_option_id", o.getString("product_option_id")).put("name", o.getString("name")).put("type", o.getString("type")).put("required", o.getString("required"));
            if (o.has("product_option_value")) {
                JSONArray v = new JSONArray();
                for (JSONObject ov : list(o.getJSONArray("product_option_value")))
                    v.put(new JSONObject().put("product_option_value_id", ov.getString("product_option_value_id")).put("name", ov.getString("name")).put("price", money(s, ov.getDouble("price"))));
                x.put("product_option_value", v);
            }
            options.put(x);
        }
        for (JSONObject d : list(p.optJSONArray("discounts"))) discounts.put(new JSONObject().put("quantity", d.getString("quantity")).put("price", money(s, d.getDouble("price"))));
        for (String id : strings(p.optJSONArray("related"))) related.put(summary(products.get(id), s));
        int n = 0;
        for (JSONObject v : list(reviews)) if (v.getString("product_id").equals(p.getString("product_id"))) n++;
        out.put("model", p.getString("model")).put("sku", p.getString("sku")).put("description", p.getString("description")).put("popup", img(p.getString("image"))).put("images", images)
                .put("share", "http://127.0.0.1:" + port + "/index.php?route=product/product&product_id=" + p.getString("product_id")).put("minimum", p.getString("minimum"))
                .put("reward", p.optString("reward", "0")).put("stock", p.getInt("quantity") > 0 ? "In Stock" : "Out Of Stock").put("options", options).put("discounts", discounts)
                .put("attribute_groups", p.optJSONArray("attribute_groups") == null ? new JSONArray() : p.getJSONArray("attribute_groups")).put("wishlist", inWish(s, p.getString("product_id")))
                .put("review", new JSONObject().put("review_guest", config.getBoolean("review_guest")).put("rating", String.valueOf(Math.round(rating(p)))).put("reviews", String.valueOf(n)))
                .put("related_products", related);
        if (p.getInt("quantity") <= 0) out.put("available", false);
        return ok(null).put("product", out);
    }

    private JSONObject summary(JSONObject p, Session s) throws Exception {
        String special = p.has("special") ? money(s, p.getDouble("special")) : "false", img = img(p.getString("image"));
        return new JSONObject().put("product_id", p.getString("product_id")).put("name", name(p, s)).put("thumb", img).put("image", img).put("price", money(s, p.getDouble("price")))
                .put("special", special).put("special_price", special).put("is_wishlist", String.valueOf(inWish(s, p.getString("product_id")))).put("rating", String.valueOf(Math.round(rating(p))));
    }

    private JSONObject category(JSONObject c, Session s) throws Exception {
        int children = 0;
        for (JSONObject x : categories.values()) if (x.getString("parent_id").equals(c.getString("category_id"))) children++;
        return new JSONObject().put("category_id", c.getString("category_id")).put("name", name(c, s)).put("image", img(c.getString("image")))
                .put("description", c.optString("description")).put("categories", String.valueOf(children));
    }

    private List<JSONObject> inCategory(String id) {
        List<JSONObject> a = new ArrayList<>();
        for (JSONObject p : products.values()) if (strings(p.optJSONArray("categories")).contains(id)) a.add(p);
        return a;
    }

    /** Sorts by "sort"/"order" and cuts out "page" (page_size items each). */
    private JSONArray page(List<JSONObject> ps, Req r) throws Exception {
        Comparator<JSONObject> cmp = switch (r.get("sort")) {
            case "pd.name" -> Comparator.comparing(p -> name(p, r.s));
            case "p.price" -> Comparator.comparingDouble(p -> Math.min(p.optDouble("price"), p.optDouble("special", Double.MAX_VALUE)));
            case "rating" -> Comparator.comparingDouble(this::rating);
            default -> Comparator.comparingInt(p -> 0);
        };
        ps.sort("DESC".equalsIgnoreCase(r.get("order")) ? cmp.reversed() : cmp);
        int size = config.getInt("page_size"), from = (Math.max(1, r.get("page").isEmpty() ? 1 : r.num("page", "Page must be a number!")) - 1) * size;
        JSONArray a = new JSONArray();
        for (int i = from; i < Math.min(ps.size(), from + size); i++) a.put(summary(ps.get(i), r.s));
        return a;
    }

    private double rating(JSONObject p) {
        double sum = 0; int n = 0;
        for (JSONObject v : list(reviews)) if (v.optString("product_id").equals(p.optString("product_id"))) { sum += v.optDouble("rating"); n++; }
        return n == 0 ? 0 : sum / n;
    }

    private String name(JSONObject o, Session s) {
        JSONObject names = o.optJSONObject("names");
        return s != null && names != null && names.has(s.lang) ? names.optString(s.lang) : o.optString("name");
    }

    private String img(String name) { return name.isEmpty() ? "" : "http://127.0.0.1:" + port + "/image/" + name + ".png"; }

    // ---- cart, totals and orders ----
    private JSONArray cart(Session s) throws Exception { return s.customer == null ? s.guestCart : arr(s.customer, "cart_lines"); }

    private JSONObject line(String productId, int q, JSONObject opts) throws Exception {
        return new JSONObject().put("cart_id", String.valueOf(++seq)).put("product_id", productId).put("quantity", q).put("option", opts);
    }

    private JSONObject cartLine(Req r) throws Exception {
        JSONObject l = find(cart(r.s), "cart_id", r.get("cart_id"));
        check(l != null, "Warning: This item is not in your shopping cart!");
        return l;
    }

    private JSONObject removeLine(Req r, JSONObject l) throws Exception {
        cart(r.s).remove(list(cart(r.s)).indexOf(l));
        return ok("Success: You have removed an item from your shopping cart!");
    }

    private String count(Session s) throws Exception {
        int n = 0;
        for (JSONObject l : list(cart(s))) n += l.getInt("quantity");
        return String.valueOf(n);
    }

    /** "option[<id>]" and "option[<id>][n]" params, in id order (checkbox ids sorted) so equal choices compare equal. */
    @SuppressWarnings("unchecked")
    private static JSONObject options(Map<String, String> p) throws Exception {
        TreeMap<String, Object> m = new TreeMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            Matcher x = OPTION.matcher(e.getKey());
            if (!x.matches() || e.getValue().isEmpty()) continue;
            if (x.group(2) != null) ((TreeSet<String>) m.computeIfAbsent(x.group(1), k -> new TreeSet<String>())).add(e.getValue());
            else m.put(x.group(1), e.getValue());
        }
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Object> e : m.entrySet()) o.put(e.getKey(), e.getValue() instanceof Set ? new JSONArray((Set<?>) e.getValue()) : e.getValue());
        return o;
    }

    private List<String> chosen(JSONObject opts, String id) {
        List<String> ids = strings(opts.optJSONArray(id));
        if (ids.isEmpty() && !opts.optString(id).isEmpty()) ids.add(opts.optString(id));
        return ids;
    }

    /** Unit price: the lowest of price, special and reached quantity discounts, plus the chosen options' prices. */
    private double unit(JSONObject p, int q, JSONObject opts) throws Exception {
        double price = Math.min(p.getDouble("price"), p.optDouble("special", Double.MAX_VALUE));
        for (JSONObject d : list(p.optJSONArray("discounts"))) if (q >= d.getInt("quantity")) price = Math.min(price, d.getDouble("price"));
        for (JSONObject o : list(p.optJSONArray("options"))) for (String id : chosen(opts, o.getString("product_option_id"))) {
            JSONObject v = o.has("product_option_value") ? find(o.getJSONArray("product_option_value"), "product_option_value_id", id) : o;
            price += v == null ? 0 : v.optDouble("price", 0);
        }
        return price;
    }

    private JSONArray optionLines(JSONObject p, JSONObject opts) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject o : list(p.optJSONArray("options"))) for (String id : chosen(opts, o.getString("product_option_id"))) {
            String value = id;
            if (o.has("product_option_value")) value = find(o.getJSONArray("product_option_value"), "product_option_value_id", id).getString("name");
            else if (o.getString("type").equals("file")) try { value = Base64.getMimeDecoder().decode(id).length + " bytes uploaded"; } catch (IllegalArgumentException e) { value = id.length() + " bytes uploaded"; }
            a.put(new JSONObject().put("name", o.getString("name")).put("value", value));
        }
        return a;
    }

    private double subTotal(Session s) throws Exception {
        double sum = 0;
        for (JSONObject l : list(cart(s))) sum += unit(products.get(l.getString("product_id")), l.getInt("quantity"), l.getJSONObject("option")) * l.getInt("quantity");
        return sum;
    }

    /** [{code, title, value}] in the default currency: sub-total, coupon, reward points, shipping, total. */
    private JSONArray totals(Session s) throws Exception {
        double sub = subTotal(s), total = sub;
        JSONArray t = new JSONArray().put(total("sub_total", "Sub-Total", sub));
        JSONObject c = find(seed.getJSONArray("coupons"), "code", s.coupon);
        if (c != null && sub >= c.getDouble("total")) {
            double d = c.getString("type").equals("P") ? sub * c.getDouble("discount") / 100 : Math.min(c.getDouble("discount"), sub);
            t.put(total("coupon", "Coupon (" + s.coupon + ")", -d));
            total -= d;
        }
        if (s.reward > 0) {
            double d = Math.min(s.reward * config.getDouble("reward_point_value"), total);
            t.put(total("reward", "Reward Points (" + s.reward + ")", -d));
            total -= d;
        }
        JSONObject m = find(new JSONArray(shipMethods(s)), "code", s.shipMethod);
        if (m != null) {
            t.put(total("shipping", m.getString("title"), m.getDouble("cost")));
            total += m.getDouble("cost");
        }
        return t.put(total("total", "Total", total));
    }

    private JSONArray shownTotals(Session s) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject t : list(totals(s))) a.put(new JSONObject().put("title", t.getString("title")).put("text", money(s, t.getDouble("value"))));
        return a;
    }

    private static JSONObject total(String code, String title, double value) throws Exception { return new JSONObject().put("code", code).put("title", title).put("value", value); }

    private static double valueOf(JSONArray totals, String code) throws Exception { JSONObject t = find(totals, "code", code); return t == null ? 0 : t.getDouble("value"); }

    private List<JSONObject> shipMethods(Session s) throws Exception {
        List<JSONObject> a = new ArrayList<>();
        double sub = subTotal(s);
        for (JSONObject m : list(seed.getJSONArray("shipping_methods"))) if (sub >= m.optDouble("min_total", 0)) a.add(m);
        return a;
    }

    /** Why the cart can't be checked out (stock or minimum), or null. */
    private String cartProblem(Session s) throws Exception {
        for (JSONObject l : list(cart(s))) {
            JSONObject p = products.get(l.getString("product_id"));
            if (l.getInt("quantity") > p.getInt("quantity")) return "Products marked with *** are not available in the desired quantity or not in stock!";
            if (l.getInt("quantity") < p.getInt("minimum")) return "Minimum order amount for " + name(p, s) + " is " + p.getInt("minimum") + "!";
        }
        return null;
    }

    private JSONObject placeOrder(Session s, String date, String id) throws Exception {
        JSONObject buyer = s.buyer != null ? s.buyer : s.customer, a = s.shipAddr, o = new JSONObject();
        JSONArray lines = new JSONArray(), t = totals(s);
        int earned = 0;
        for (JSONObject l : list(cart(s))) {
            JSONObject p = products.get(l.getString("product_id"));
            int q = l.getInt("quantity");
            double u = unit(p, q, l.getJSONObject("option"));
            lines.put(new JSONObject().put("product_id", p.getString("product_id")).put("name", name(p, s)).put("model", p.getString("model")).put("image", p.getString("image"))
                    .put("quantity", String.valueOf(q)).put("price", u).put("total", u * q).put("option", optionLines(p, l.getJSONObject("option"))));
            p.put("quantity", p.getInt("quantity") - q);
            earned += p.optInt("reward") * q;
        }
        o.put("order_id", id).put("customer_id", s.customer == null ? "0" : s.customer.getString("customer_id")).put("token", s.token).put("firstname", buyer.getString("firstname"))
                .put("lastname", buyer.getString("lastname")).put("email", buyer.getString("email")).put("telephone", buyer.getString("telephone"))
                .put("shipping_address_2", a.optString("address_2")).put("shipping_zone", zoneName(a)).put("shipping_country", find(seed.getJSONArray("countries"), "country_id", a.getString("country_id")).getString("name"))
                .put("payment_address", new JSONObject(s.payAddr.toString())).put("shipping_method", find(seed.getJSONArray("shipping_methods"), "code", s.shipMethod).getString("title"))
                .put("payment_code", s.payMethod).put("payment_method", find(seed.getJSONArray("payment_methods"), "code", s.payMethod).getString("title"))
                .put("currency_code", s.currency).put("currency_value", cur(s).getDouble("value")).put("products", lines).put("totals", t).put("total", valueOf(t, "total"))
                .put("status", "Pending").put("date_added", date);
        for (String k : new String[]{"firstname", "lastname", "address_1", "city", "postcode"}) o.put("shipping_" + k, a.getString(k));
        if (s.customer != null) {
            JSONArray rw = arr(s.customer, "rewards");
            if (s.reward > 0) rw.put(new JSONObject().put("order_id", id).put("points", -s.reward).put("description", "Used for order #" + id).put("date_added", date));
            if (earned > 0) rw.put(new JSONObject().put("order_id", id).put("points", earned).put("description", "Earned with order #" + id).put("date_added", date));
        }
        for (JSONObject c : list(customers)) if (c.has("affiliate") && c != s.customer && c.getJSONObject("affiliate").getString("tracking").equals(s.tracking))
            arr(c, "transactions").put(new JSONObject().put("amount", valueOf(t, "sub_total") * c.getJSONObject("affiliate").getDouble("commission") / 100).put("description", "Commission for order #" + id).put("date_added", date));
        orders.put(o);
        if (s.customer != null) s.customer.put("cart_lines", new JSONArray()); else s.guestCart = new JSONArray();
        s.coupon = s.shipMethod = s.payMethod = null;
        s.shipAddr = s.payAddr = null;
        s.reward = 0;
        return o;
    }

    /** An order made by this token or by the logged-in customer. */
    private JSONObject order(Session s, String id) throws Exception {
        JSONObject o = find(orders, "order_id", id);
        check(o != null && (o.getString("token").equals(s.token) || s.customer != null && o.getString("customer_id").equals(s.customer.getString("customer_id"))), "Warning: Order not found!");
        return o;
    }

    private static JSONObject returnLine(JSONObject o, String productId) throws Exception {
        JSONObject l = find(o.getJSONArray("products"), "product_id", productId);
        check(l != null, "Warning: This product is not in the order!");
        return l;
    }

    private JSONObject cur(Session s) { return currencies.get(s.currency); }

    private String money(Session s, double base) throws Exception { return fmt(cur(s), cur(s).getDouble("value"), base); }

    private String orderMoney(JSONObject o, double base) throws Exception { return fmt(currencies.get(o.getString("currency_code")), o.getDouble("currency_value"), base); }

    private static String fmt(JSONObject c, double rate, double base) throws Exception {
        return (base < 0 ? "-" : "") + c.getString("symbol_left") + String.format(Locale.US, "%,." + c.getInt("decimals") + "f", Math.abs(base) * rate) + c.getString("symbol_right");
    }

    // ---- customers, addresses, forms ----
    private JSONObject me(Req r) { check(r.s.customer != null, LOGIN); return r.s.customer; }

    private JSONObject byEmail(String email) {
        for (JSONObject c : list(customers)) if (c.optString("email").equalsIgnoreCase(email)) return c;
        return null;
    }

    private JSONObject newCustomer(String first, String last, String email, String phone, JSONObject custom) throws Exception {
        return new JSONObject().put("customer_id", String.valueOf(++seq)).put("customer_group_id", "1").put("firstname", first).put("lastname", last).put("email", email).put("telephone", phone)
                .put("fax", "").put("newsletter", false).put("date_added", today()).put("address_id", "0").put("custom_field", custom).put("wishlist", new JSONArray())
                .put("addresses", new JSONArray()).put("rewards", new JSONArray()).put("transactions", new JSONArray());
    }

    /** Logs the token in as c; the visitor's cart joins the customer's cart. */
    private JSONObject login(Session s, JSONObject c, String message) throws Exception {
        s.customer = c;
        for (JSONObject l : list(s.guestCart)) cart(s).put(l);
        s.guestCart = new JSONArray();
        JSONObject info = new JSONObject();
        for (String k : new String[]{"customer_id", "customer_group_id", "firstname", "lastname", "email", "telephone", "fax", "date_added", "address_id"}) info.put(k, c.getString(k));
        info.put("store_id", s.store).put("language_id", s.lang).put("cart", count(s)).put("wishlist", c.getJSONArray("wishlist").toString()).put("newsletter", c.getBoolean("newsletter") ? "1" : "0")
                .put("custom_field", c.getJSONObject("custom_field").toString()).put("ip", "127.0.0.1").put("status", "1");
        JSONObject customer = new JSONObject().put("customer_info", info).put("cart_count", count(s));
        if (c.has("affiliate")) customer.put("affiliate", new JSONObject().put("tracking", c.getJSONObject("affiliate").getString("tracking")));
        return ok(message).put("customer", customer);
    }

    private int balance(JSONObject c) throws Exception {
        int n = 0;
        for (JSONObject x : list(arr(c, "rewards"))) n += x.getInt("points");
        return n;
    }

    private boolean inWish(Session s, String productId) throws Exception { return s != null && s.customer != null && strings(arr(s.customer, "wishlist")).contains(productId); }

    private JSONObject labels(String key) throws Exception {
        JSONObject o = new JSONObject();
        for (JSONObject f : list(seed.getJSONArray(key))) o.put(f.getString("key"), f.getString("label"));
        return o;
    }

    private JSONArray customFields(String location) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject f : list(seed.getJSONArray("custom_fields"))) if (f.getString("location").equals(location)) a.put(f);
        return a;
    }

    /** Checks the posted form against a field list (lengths, e-mail, confirm, agree); self may keep its own e-mail. */
    private void checkFields(String key, Map<String, String> p, JSONObject self, String... only) throws Exception {
        for (JSONObject f : list(seed.getJSONArray(key))) {
            String k = f.getString("key"), v = p.getOrDefault(k, "").trim();
            if (only.length > 0 && !Arrays.asList(only).contains(k)) continue;
            if (k.equals("email")) {
                check(v.matches(EMAIL), "E-Mail Address does not appear to be valid!");
                check(byEmail(v) == null || byEmail(v) == self, "Warning: E-Mail Address is already registered!");
            } else if (k.equals("confirm")) check(v.equals(p.get("password")), "Password confirmation does not match password!");
            else if (k.equals("text_agree")) check(v.equals("1"), "Warning: You must agree to the Privacy Policy!");
            else if (f.has("min")) len(v, f.getInt("min"), f.getInt("max"), f.getString("label") + " must be between " + f.getInt("min") + " and " + f.getInt("max") + " characters!");
        }
    }

    /** "custom_field[..][<id>]" params for the location's fields: choices must be known ids, required ones set. */
    private JSONObject custom(String location, Map<String, String> p) throws Exception {
        Map<String, String> given = new HashMap<>();
        for (Map.Entry<String, String> e : p.entrySet()) { Matcher m = CUSTOM.matcher(e.getKey()); if (m.matches()) given.put(m.group(1), e.getValue().trim()); }
        JSONObject out = new JSONObject();
        for (JSONObject f : list(customFields(location))) {
            String v = given.getOrDefault(f.getString("custom_field_id"), "");
            if (f.has("custom_field_value")) {
                List<String> ok = new ArrayList<>();
                for (String id : v.split(",")) if (find(f.getJSONArray("custom_field_value"), "custom_field_value_id", id) != null) ok.add(id);
                v = String.join(",", ok);
            }
            check(!f.getBoolean("required") || !v.isEmpty(), f.getString("name") + " required!");
            if (!v.isEmpty()) out.put(f.getString("custom_field_id"), v);
        }
        return out;
    }

    private JSONObject readAddress(Map<String, String> p) throws Exception {
        checkFields("address_fields", p, null);
        JSONObject a = new JSONObject(), c = find(seed.getJSONArray("countries"), "country_id", p.getOrDefault("country_id", ""));
        for (JSONObject f : list(seed.getJSONArray("address_fields"))) a.put(f.getString("key"), p.getOrDefault(f.getString("key"), "").trim());
        check(c != null, "Please select a country!");
        String zone = p.getOrDefault("zone_id", "").trim();
        if (c.getJSONArray("zones").length() > 0) check(find(c.getJSONArray("zones"), "zone_id", zone) != null, "Please select a region / state!");
        else check(!zone.isEmpty(), "Please enter a region / state!");
        return a.put("country_id", c.getString("country_id")).put("zone_id", zone).put("custom_field", custom("address", p));
    }

    private JSONObject myAddress(Req r) throws Exception {
        JSONObject a = find(me(r).getJSONArray("addresses"), "address_id", r.get("address_id"));
        check(a != null, "Warning: Address not found!");
        return a;
    }

    private JSONObject setAddress(Req r, boolean shipping) throws Exception {
        JSONObject a;
        if (!r.get("address_id").isEmpty()) a = myAddress(r);
        else {
            a = readAddress(r.p);
            if (r.s.customer == null) {
                checkFields("register_fields", r.p, byEmail(r.get("email")), "email", "telephone");
                r.s.buyer = new JSONObject().put("firstname", a.getString("firstname")).put("lastname", a.getString("lastname")).put("email", r.get("email")).put("telephone", r.get("telephone"));
            }
        }
        if (shipping) { r.s.shipAddr = a; r.s.shipMethod = null; } else r.s.payAddr = a;
        return ok("Success: " + (shipping ? "Shipping" : "Payment") + " address has been set!").put("addresse", addressData(a).put("address", html(a)));
    }

    private String zoneName(JSONObject a) throws Exception {
        JSONObject c = find(seed.getJSONArray("countries"), "country_id", a.getString("country_id")), z = find(c.getJSONArray("zones"), "zone_id", a.getString("zone_id"));
        return z == null ? a.getString("zone_id") : z.getString("name");
    }

    /** The address's fields plus country and zone names, as the address forms prefill them. */
    private JSONObject addressData(JSONObject a) throws Exception {
        JSONObject d = new JSONObject(a.toString());
        d.remove("custom_field");
        return d.put("country", find(seed.getJSONArray("countries"), "country_id", a.getString("country_id")).getString("name")).put("zone", zoneName(a));
    }

    private String html(JSONObject a) throws Exception {
        JSONObject d = addressData(a);
        return d.getString("firstname") + " " + d.getString("lastname") + "<br/>" + d.getString("address_1") + "<br/>" + d.getString("city") + " " + d.getString("postcode") + "<br/>" + d.getString("zone") + "<br/>" + d.getString("country");
    }

    private JSONObject readAffiliate(Req r) throws Exception {
        String pay = r.get("payment");
        check(Arrays.asList("cheque", "paypal", "bank").contains(pay), "Warning: Payment method required!");
        if (pay.equals("cheque")) check(!r.get("cheque").isEmpty(), "Cheque Payee Name required!");
        if (pay.equals("paypal")) check(r.get("paypal").matches(EMAIL), "PayPal Email Address does not appear to be valid!");
        if (pay.equals("bank")) check(!r.get("bank_account_name").isEmpty() && !r.get("bank_account_number").isEmpty(), "Account Name and Account Number required!");
        JSONObject a = new JSONObject();
        for (String k : new String[]{"company", "website", "tax", "payment", "cheque", "paypal", "bank_name", "bank_branch_number", "bank_swift_code", "bank_account_name", "bank_account_number"}) a.put(k, r.get(k));
        return a;
    }

    // ---- small helpers ----
    private static JSONObject ok(String message) throws Exception { return new JSONObject().put("success", true).put("message", message); }

    private static JSONObject fail(String message) throws Exception { return new JSONObject().put("success", false).put("message", message); }

    private static void check(boolean ok, String message) { if (!ok) throw new Fail(message); }

    private static void len(String v, int min, int max, String message) { check(v.length() >= min && v.length() <= max, message); }

    private static double parseDouble(String v) { try { return Double.parseDouble(v); } catch (NumberFormatException e) { return 0; } }

    private static String today() { return LocalDate.now().toString(); }

    private static JSONArray arr(JSONObject o, String k) throws Exception {
        JSONArray a = o.optJSONArray(k);
        if (a == null) o.put(k, a = new JSONArray());
        return a;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
        return l;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (JSONObject o : list(a)) if (o != null && o.optString(key).equals(value)) return o;
        return null;
    }
}
