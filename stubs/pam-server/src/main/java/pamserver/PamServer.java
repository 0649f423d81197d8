// Stand-in for the privileged-password vault server (can't be had here): an HTTPS server on 127.0.0.1
// with a self-signed certificate made at start. It serves the endpoints of the app's Retrofit
// interfaces from a data file that a user writes (example-data.json beside this module), checks
// credentials and second factors, keeps sessions, audits, access requests and every change in memory.
package pamserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Answers the app's HTTPS requests against a JSON data object that it keeps and changes in memory.
 * handle decodes the query and form body of each request into maps and calls route while holding
 * this server's lock. A runtime exception becomes a 500 plain-text reply. route picks a handler
 * first by exact path, then by prefix or pattern. Except for the sign-in, page and logo routes, a
 * handler needs a user found through an AUTHTOKEN or SESSIONID header in sessions, and the
 * key-management routes check this themselves. firstAuth either opens sessions at once or stores a
 * Pending under a random key until secondAuth accepts its code, and resendOtp allows at most
 * MAX_RESENDS new codes. /api/json/request operations are chosen by OPERATION_NAME, and many of
 * them go to Vault, while personal paths go to Personal. Replies use either the nested
 * operation/result/Details shape built by pam or, for key management, the flat name/result/details
 * shape built by kmp.
 */
public final class PamServer {
    static final String SESSION_ENDED = "Your session has been terminated.";
    static final String MOBILE_BLOCKED = "Mobile access has been blocked for you. Contact your administrator.";
    static final String REASON_REQUIRED = "Provide a reason to retrieve the password.";
    static final int MAX_RESENDS = 3;

    private final JsonObject data;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    /** Session token (AUTHTOKEN or SESSIONID) to user id. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** First-factor secret key to the sign-in that waits for its second factor. */
    final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final List<JsonObject> audits = new ArrayList<>();
    private int nextId = 5000;

    static final class Pending {
        final JsonObject user;
        String code;
        int resends;

        Pending(JsonObject user) { this.user = user; }
    }

    record Request(String method, String path, Map<String, String> query, Map<String, String> form, HttpExchange exchange) {
        String header(String name) { return exchange.getRequestHeaders().getFirst(name); }

        /** The details of the INPUT_DATA field or query parameter ({"operation":{"Details" or "details":{...}}}). */
        JsonObject input() {
            String raw = form.getOrDefault("INPUT_DATA", query.get("INPUT_DATA"));
            if (raw == null || raw.isBlank()) return new JsonObject();
            JsonElement element = JsonParser.parseString(raw);
            if (element.isJsonArray()) {
                // a batch (offline audits): its items under "AUDITS"
                JsonObject batch = new JsonObject();
                batch.add("AUDITS", element);
                return batch;
            }
            JsonObject parsed = element.getAsJsonObject();
            if (parsed.has("operation")) {
                JsonObject operation = parsed.getAsJsonObject("operation");
                for (String key : new String[] {"Details", "details"}) {
                    if (operation.has(key) && operation.get(key).isJsonObject()) return operation.getAsJsonObject(key);
                }
            }
            return parsed;
        }
    }

    record Reply(int status, String contentType, byte[] body, Map<String, String> headers) {
        static Reply json(JsonElement body) {
            return new Reply(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), new HashMap<>());
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    PamServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(System.getProperty("pam.data", "example-data.json")), Integer.parseInt(System.getProperty("pam.port", "8443")));
    }

    /** Serves the data file on 127.0.0.1:port. */
    static PamServer start(Path dataFile, int port) throws Exception {
        PamServer server = new PamServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.selfSignedContext()));
        https.createContext("/", server::handle);
        https.start();
        System.out.println("pam-server: https://127.0.0.1:" + port + " serving " + dataFile.toAbsolutePath());
        return server;
    }

    // ---- plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parse(exchange.getRequestURI().getRawQuery()), parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), exchange);
            synchronized (this) {
                reply = route(request);
            }
            System.out.println(request.method() + " " + exchange.getRequestURI() + " -> " + reply.status());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), new HashMap<>());
        }
        reply.headers().forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.getResponseHeaders().add("Content-Type", reply.contentType());
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static JsonObject pam(String name, boolean ok, String message, JsonElement details, int totalRows, Integer statusCode) {
        JsonObject result = new JsonObject();
        result.addProperty("status", ok ? "Success" : "Failed");
        result.addProperty("message", message);
        if (statusCode != null) result.addProperty("statusCode", statusCode);
        JsonObject operation = new JsonObject();
        operation.addProperty("name", name);
        operation.add("result", result);
        if (details != null) operation.add("Details", details);
        operation.addProperty("totalRows", totalRows);
        JsonObject body = new JsonObject();
        body.add("operation", operation);
        return body;
    }

    static Reply ok(String name, JsonElement details) {
        int rows = details != null && details.isJsonArray() ? details.getAsJsonArray().size() : 1;
        return Reply.json(pam(name, true, "Success", details, rows, null));
    }

    static Reply fail(String name, String message, int statusCode) {
        return Reply.json(pam(name, false, message, null, 0, statusCode));
    }

    static Reply kmp(String name, boolean ok, String message, JsonElement details) {
        JsonObject result = new JsonObject();
        result.addProperty("status", ok);
        result.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.add("result", result);
        body.addProperty("totalRows", details != null && details.isJsonArray() ? details.getAsJsonArray().size() : 0);
        if (details != null) body.add("details", details);
        return Reply.json(body);
    }

    // ---- data ----

    static String str(JsonObject o, String key, String otherwise) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : otherwise;
    }

    static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key, null))) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject server() { return data.getAsJsonObject("server"); }

    JsonObject user(Request request) {
        String token = request.header("AUTHTOKEN");
        if (token == null || !sessions.containsKey(token)) token = request.header("SESSIONID");
        String userId = token == null ? null : sessions.get(token);
        return userId == null ? null : find(list(data, "users"), "id", userId);
    }

    String newId() { return String.valueOf(nextId++); }

    // ---- routes ----

    private static final Pattern ACCOUNT_TOTP = Pattern.compile("/restapi/json/v1/accounts/([^/]+)/totp");
    private static final Pattern ACCOUNT_UPDATE = Pattern.compile("/restapi/json/v1/resources/([^/]+)/accounts/([^/]+)");
    private static final Pattern PERSONAL = Pattern.compile("/restapi/json/v1/personal(?:/passphrasecheck|/categories(?:/([^/]+)(?:/([^/]+)(?:/([^/]+)(?:/([^/]+))?)?)?)?)?");
    private static final Pattern LOGO = Pattern.compile("/themes/[^/]+/images/.+");

    Reply route(Request r) {
        String path = r.path();
        switch (path) {
            case "/api/json/firstauth": return firstAuth(r);
            case "/api/json/secondauth": return secondAuth(r);
            case "/api/json/request": return operation(r);
            case "/restapi/json/v1/tfa/otp": return resendOtp(r);
            case "/MRDPMenu.do": return remoteSessionPage(r);
            case "/duo/prompt": return duoPrompt(r);
            default: break;
        }
        if (path.startsWith("/api/pki/restapi/")) return pki(r, path.substring("/api/pki/restapi/".length()));
        if (LOGO.matcher(path).matches()) return logo();
        JsonObject user = user(r);
        if (user == null) return fail("REST", SESSION_ENDED, 40018);
        if (bool(user, "mobileAccessBlocked")) return fail("REST", MOBILE_BLOCKED, 40019);
        switch (path) {
            case "/restapi/json/v1/audit": return audit(user, r.input(), "ADD_AUDIT");
            case "/restapi/json/v1/user/featureroles": return ok("GET_FEATUREROLES", list(user, "featureRoles"));
            case "/restapi/json/v1/server/settings": return settings(r);
            case "/restapi/json/v1/user/QRCode/validate": return smartLogin(user, r.input());
            case "/restapi/json/v1/passwords/policies": return policies();
            case "/restapi/json/v1/passwords/generate": return generatePassword(r.input());
            case "/restapi/json/v1/passwords/validate": return validatePassword(r.input());
            default: break;
        }
        Matcher m;
        if ((m = ACCOUNT_TOTP.matcher(path)).matches()) return accountTotp(m.group(1));
        if ((m = ACCOUNT_UPDATE.matcher(path)).matches()) return updateAccount(m.group(1), m.group(2), r.input());
        if ((m = PERSONAL.matcher(path)).matches()) return Personal.route(this, user, r, m);
        return new Reply(404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8), new HashMap<>());
    }

    // ---- sign-in ----

    JsonObject authenticationDetails(JsonObject user, String token, String firstFactorKey) {
        JsonObject d = new JsonObject();
        d.addProperty("USERID", str(user, "id", ""));
        d.addProperty("USERLOGINNAME", str(user, "loginName", ""));
        d.addProperty("USERFULLNAME", str(user, "fullName", ""));
        d.addProperty("USEREMAILID", str(user, "email", ""));
        d.addProperty("USERROLE", str(user, "role", "Password User"));
        d.addProperty("USERLANGUAGE", str(user, "language", "en"));
        d.addProperty("AUTHKEY", token == null ? "" : token);
        d.addProperty("FIRSTFACTORSECRETKEY", firstFactorKey == null ? "" : firstFactorKey);
        String secondFactor = str(user, "secondFactor", null);
        d.addProperty("ISSECONDFACTORENABLED", secondFactor != null && token == null);
        d.addProperty("SECONDFACTOR", secondFactor == null ? "GOOGLE_AUTH" : secondFactor);
        d.addProperty("CLIPBOARDTIMEOUT", 30);
        d.addProperty("PASSWORDDISPLAYTIMEOUT", 30);
        d.addProperty("SESSIONTIMEOUT", 1800);
        d.addProperty("ENFORCEMAXTIMELIMIT", false);
        d.addProperty("ISAUTOFILLACCESS", true);
        d.addProperty("ISAUTOLOGONACCESS", true);
        JsonObject settings = server().getAsJsonObject("settings");
        JsonObject userSettings = settings == null ? null : settings.getAsJsonObject("userSpecificSettings");
        d.addProperty("ISFINGERPRINTAUTHACCESS", userSettings == null || bool(userSettings, "isFingerPrintAuthAccess"));
        d.addProperty("ISPERSONALTABENABLED", userSettings == null || bool(userSettings, "isPersonalTabEnabled"));
        d.addProperty("ISOFFLINECACHEDISABLED", userSettings != null && bool(userSettings, "isOfflinePasswordCacheDisabled"));
        d.addProperty("ISPERSONALPASSOFFLINECACHEDISABLED", false);
        d.addProperty("PREVENT_EXTENSION_ADD_ACCOUNT", false);
        d.addProperty("MOBILEOPENCONNECTIONACCESS", bool(user, "remoteSessionOnMobile"));
        d.addProperty("MAXNOOFRETRIESFORRESENDOTP", MAX_RESENDS);
        d.addProperty("OTPEXPIRYTIME", 120);
        JsonArray orgs = new JsonArray();
        for (JsonElement e : list(data, "organizations")) {
            JsonObject org = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("ORGID", str(org, "id", ""));
            o.addProperty("ORGNAME", str(org, "name", ""));
            o.addProperty("ORGURLNAME", str(org, "urlName", ""));
            o.addProperty("ISMOBILEOFFLINEDISABLED", bool(org, "offlineDisabled"));
            o.addProperty("ISSELECTEDORG", orgs.isEmpty());
            orgs.add(o);
        }
        d.add("ORGLIST", orgs);
        return d;
    }

    Reply signedIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        String sessionId = UUID.randomUUID().toString();
        sessions.put(token, str(user, "id", ""));
        sessions.put(sessionId, str(user, "id", ""));
        return ok("Authentication", authenticationDetails(user, token, null)).header("SESSIONID", sessionId);
    }

    Reply firstAuth(Request r) {
        String name = r.form().getOrDefault("USERNAME", "");
        String mode = r.form().getOrDefault("FIRSTAUTHMODE", "LOCAL");
        String domain = r.form().getOrDefault("DOMAINNAME", "");
        JsonObject user = find(list(data, "users"), "loginName", name);
        boolean domainOk = user != null && ("LOCAL".equals(mode) ? str(user, "domain", "").isEmpty() : domain.equals(str(user, "domain", "")));
        if (user == null || !domainOk || !r.form().getOrDefault("PASSWORD", "").equals(str(user, "password", null))) {
            return fail("Authentication", "Invalid username or password", 4001);
        }
        if (bool(user, "loginDisabled")) return fail("Authentication", "Your login has been disabled. Contact your administrator.", 40020);
        if (str(user, "secondFactor", null) == null) return signedIn(user);
        String key = UUID.randomUUID().toString();
        Pending p = new Pending(user);
        pending.put(key, p);
        sendCode(p);
        JsonObject details = authenticationDetails(user, null, key);
        if (str(user, "secondFactor", "").equals("DUO_AUTH")) {
            details.addProperty("DUOAUTHURL", "https://" + r.header("Host") + "/duo/prompt?key=" + key);
            details.addProperty("DUOURLEXPIRY", System.currentTimeMillis() + 300_000L);
        }
        return ok("Authentication", details);
    }

    /** The web second factor's page: approving leads to the app's redirect with the pending sign-in's code. */
    Reply duoPrompt(Request r) {
        Pending p = pending.get(r.query().getOrDefault("key", ""));
        String html = p == null ? "<html><body><h1>The sign-in has expired</h1></body></html>"
                : "<html><body><a href=\"https://" + r.header("Host") + "/duo/done?duo_code=" + p.code + "\">Approve</a></body></html>";
        return new Reply(p == null ? 404 : 200, "text/html", html.getBytes(StandardCharsets.UTF_8), new HashMap<>());
    }

    /** E-mail, SMS and web (Duo) second-factor codes are "sent" by printing them on this server's console; the web one is also in its prompt page's link. */
    void sendCode(Pending p) {
        String factor = str(p.user, "secondFactor", "");
        if (factor.equals("EMAILPASSWORD_AUTH") || factor.equals("SMSPASSWORD_AUTH") || factor.equals("DUO_AUTH")) {
            p.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            System.out.println("pam-server: " + factor + " code for " + str(p.user, "loginName", "") + ": " + p.code);
        }
    }

    Reply secondAuth(Request r) {
        Pending p = pending.get(r.form().getOrDefault("FIRSTFACTORSECRETKEY", ""));
        if (p == null || !str(p.user, "loginName", "").equals(r.form().get("USERNAME"))) {
            return fail("Authentication", "The sign-in has expired. Sign in again.", 4002);
        }
        String factor = str(p.user, "secondFactor", "");
        String code = r.form().getOrDefault("SECONDPASSWORD", "");
        boolean passed = switch (factor) {
            case "EMAILPASSWORD_AUTH", "SMSPASSWORD_AUTH", "DUO_AUTH" -> p.code != null && p.code.equals(code);
            // a phone call is answered as the data file says
            case "PHONE_AUTH" -> bool(p.user, "phoneCallApproves");
            default -> str(p.user, "totpSecret", null) != null
                    && Totp.verify(str(p.user, "totpSecret", ""), code, System.currentTimeMillis() / 1000);
        };
        if (!passed) return fail("Authentication", "Invalid verification code", 4003);
        pending.remove(r.form().get("FIRSTFACTORSECRETKEY"));
        return signedIn(p.user);
    }

    Reply resendOtp(Request r) {
        JsonObject input = r.input();
        Pending p = pending.get(str(input, "FIRSTFACTORSECRETKEY", ""));
        if (p == null) return fail("RESEND_OTP", "The sign-in has expired. Sign in again.", 4002);
        if (p.resends >= MAX_RESENDS) return fail("RESEND_OTP", "You have reached the resend limit.", 4004);
        p.resends++;
        sendCode(p);
        return ok("RESEND_OTP", null);
    }

    // ---- /api/json/request operations ----

    Reply operation(Request r) {
        String op = r.query().getOrDefault("OPERATION_NAME", "");
        if (op.equals("GET_AUTHENTICATION_MODE")) return authenticationMode();
        JsonObject user = user(r);
        if (user == null) return fail(op, SESSION_ENDED, 40018);
        if (bool(user, "mobileAccessBlocked") && !op.equals("LOGOUT_USER")) return fail(op, MOBILE_BLOCKED, 40019);
        JsonObject in = r.input();
        return switch (op) {
            case "GET_USER_DETAILS" -> ok("GET_USER_DETAILS", authenticationDetails(user, r.header("AUTHTOKEN"), null));
            case "LOGOUT_USER" -> logout(r);
            case "ADD_OFFLINEAUDIT" -> audit(user, in, op);
            case "GET_RESOURCES", "GET_FAVOURITE_RESOURCES", "GET_SEARCHRESOURCES", "GET_GROUPRESOURCES" -> Vault.resources(this, user, in);
            case "GET_RESOURCEACCOUNTLIST" -> Vault.accounts(this, user, in);
            case "GET_ACCOUNTATTRIBUTES" -> Vault.accountAttributes(this, user, in);
            case "GET_PASSWORD" -> Vault.password(this, user, in);
            case "REQUEST_PASSWORD", "REQUEST_CHECKOUT", "REQUEST_CHECKIN" -> Vault.request(this, user, in, op);
            case "GET_PASSWORDREQUEST" -> Vault.requests(this, user);
            case "ADMIN_REQUEST_APPROVE", "ADMIN_REQUEST_REJECT", "ADMIN_REQUEST_CHECKIN" -> Vault.decide(this, user, in, op);
            case "SET_FAVOURITEPASSWORD", "REMOVE_FAVOURITEPASSWORD" -> Vault.favourite(this, user, in, op.startsWith("SET"));
            case "GET_RESOURCEGROUPS" -> Vault.groups(this, user, in);
            case "GET_SYNCPASSWORD" -> Vault.offline(this, user, in);
            case "GET_SEARCHCOLUMNS" -> ok(op, list(server(), "searchColumns"));
            case "GET_OTPFORREMOTESESSION" -> Vault.remoteSessionOtp(this, user, r.query());
            case "DOWNLOAD_CERTIFICATE" -> Vault.download(this, user, in);
            default -> fail(op, "Operation not supported by this server: " + op, 4040);
        };
    }

    Reply authenticationMode() {
        JsonObject s = server();
        JsonObject d = new JsonObject();
        d.addProperty("FIRSTFACTOR", str(s, "firstFactor", "LOCAL"));
        d.addProperty("BUILDNUMBER", str(s, "buildNumber", "8000"));
        d.addProperty("ISMSP", bool(s, "isMSP"));
        d.addProperty("ISLOCALAUTHENABLED", !s.has("localAuthEnabled") || bool(s, "localAuthEnabled"));
        d.addProperty("DEFAULTDOMAIN", str(s, "defaultDomain", ""));
        for (String text : new String[] {"termsTitle", "termsMessage", "privacyTitle", "privacyMessage"}) {
            if (s.has(text)) d.addProperty(text.toUpperCase(java.util.Locale.ROOT), str(s, text, ""));
        }
        JsonArray domains = new JsonArray();
        for (JsonElement e : list(s, "domains")) {
            JsonObject domain = new JsonObject();
            domain.addProperty("DOMAINNAME", e.getAsString());
            domains.add(domain);
        }
        d.add("DOMAINLIST", domains);
        return ok("GET_AUTHENTICATION_MODE", d);
    }

    Reply logout(Request r) {
        String userId = sessions.get(String.valueOf(r.header("AUTHTOKEN")));
        sessions.values().removeIf(id -> id.equals(userId));
        return ok("LOGOUT_USER", null);
    }

    Reply audit(JsonObject user, JsonObject in, String op) {
        List<JsonObject> entries = new ArrayList<>();
        if (in.has("AUDITS") && in.get("AUDITS").isJsonArray()) {
            in.getAsJsonArray("AUDITS").forEach(e -> entries.add(e.getAsJsonObject()));
        } else {
            entries.add(in);
        }
        JsonObject receipt = new JsonObject();
        for (JsonObject entry : entries) {
            JsonObject recorded = entry.deepCopy();
            recorded.addProperty("recordedFor", str(user, "loginName", ""));
            recorded.addProperty("AUDITID", newId());
            audits.add(recorded);
            receipt.addProperty("AUDITID", str(recorded, "AUDITID", ""));
            System.out.println("pam-server: audit " + recorded);
        }
        return ok(op, receipt);
    }

    Reply settings(Request r) {
        String orgName = r.header("orgName");
        JsonObject org = find(list(data, "organizations"), "urlName", orgName);
        JsonObject settings = org != null && org.has("settings") ? org.getAsJsonObject("settings") : server().getAsJsonObject("settings");
        return ok("GET_SERVER_SETTINGS", settings == null ? new JsonObject() : settings);
    }

    Reply smartLogin(JsonObject user, JsonObject in) {
        JsonArray tokens = list(server(), "smartLoginTokens");
        String token = str(in, "token", str(in, "TOKEN", ""));
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i).getAsString().equals(token)) {
                tokens.remove(i);
                System.out.println("pam-server: web session signed in as " + str(user, "loginName", "") + " by QR code");
                return ok("QRCODE_VALIDATE", null);
            }
        }
        return fail("QRCODE_VALIDATE", "The QR code is invalid or has expired.", 4005);
    }

    Reply policies() {
        JsonArray names = new JsonArray();
        JsonArray all = list(server(), "passwordPolicies");
        for (int i = 0; i < all.size(); i++) {
            JsonObject policy = new JsonObject();
            policy.addProperty("POLICYNAME", str(all.get(i).getAsJsonObject(), "name", ""));
            policy.addProperty("ISDEFAULT", i == 0);
            names.add(policy);
        }
        JsonObject d = new JsonObject();
        d.add("POLICIES", names);
        return ok("GET_PASSWORD_POLICIES", d);
    }

    JsonObject policy(String name) {
        JsonObject p = find(list(server(), "passwordPolicies"), "name", name);
        return p != null ? p : list(server(), "passwordPolicies").isEmpty() ? new JsonObject() : list(server(), "passwordPolicies").get(0).getAsJsonObject();
    }

    Reply generatePassword(JsonObject in) {
        JsonObject policy = policy(str(in, "policyname", str(in, "POLICYNAME", "")));
        int length = policy.has("minLength") ? Math.max(policy.get("minLength").getAsInt(), 8) : 12;
        String lower = "abcdefghijkmnopqrstuvwxyz", upper = "ABCDEFGHJKLMNPQRSTUVWXYZ", digits = "23456789", special = "!@#$%^&*";
        String all = lower + upper + digits + special;
        StringBuilder b = new StringBuilder();
        b.append(lower.charAt(random.nextInt(lower.length()))).append(upper.charAt(random.nextInt(upper.length())))
                .append(digits.charAt(random.nextInt(digits.length()))).append(special.charAt(random.nextInt(special.length())));
        while (b.length() < length) b.append(all.charAt(random.nextInt(all.length())));
        JsonObject d = new JsonObject();
        d.addProperty("PASSWORD", b.toString());
        return ok("GENERATE_PASSWORD", d);
    }

    /** The rule of a policy that [password] breaks, or null. */
    String breaks(JsonObject policy, String password) {
        int min = policy.has("minLength") ? policy.get("minLength").getAsInt() : 0;
        if (password.length() < min) return "The password must have at least " + min + " characters.";
        if (bool(policy, "mixedCase") && (password.equals(password.toLowerCase(Locale.ROOT)) || password.equals(password.toUpperCase(Locale.ROOT)))) {
            return "The password must mix upper and lower case letters.";
        }
        if (bool(policy, "digit") && password.chars().noneMatch(Character::isDigit)) return "The password must contain a digit.";
        if (bool(policy, "special") && password.chars().allMatch(Character::isLetterOrDigit)) return "The password must contain a special character.";
        return null;
    }

    Reply validatePassword(JsonObject in) {
        String problem = breaks(policy(str(in, "policyname", str(in, "POLICYNAME", ""))), str(in, "password", str(in, "PASSWORD", "")));
        return problem == null ? ok("VALIDATE_PASSWORD", null) : fail("VALIDATE_PASSWORD", problem, 4006);
    }

    Reply accountTotp(String accountId) {
        JsonObject account = Vault.account(this, accountId);
        if (account == null || str(account, "totpSecret", null) == null) return fail("GET_TOTP", "TOTP is not configured for this account.", 4007);
        long now = System.currentTimeMillis() / 1000;
        JsonObject d = new JsonObject();
        d.addProperty("TOTP", Totp.code(str(account, "totpSecret", ""), now));
        d.addProperty("REMAININGSECONDS", Totp.remainingSeconds(now));
        return ok("GET_TOTP", d);
    }

    Reply updateAccount(String resourceId, String accountId, JsonObject in) {
        JsonObject account = Vault.account(this, accountId);
        if (account == null) return fail("UPDATE_ACCOUNT", "No such account.", 4041);
        // A key that names one of the account's custom fields (by column) sets that field's value.
        in.entrySet().forEach(e -> {
            JsonObject field = null;
            for (JsonElement f : list(account, "customFields")) if (str(f.getAsJsonObject(), "column", "").equals(e.getKey())) field = f.getAsJsonObject();
            if (field != null) field.add("value", e.getValue()); else account.add(e.getKey(), e.getValue());
        });
        return ok("UPDATE_ACCOUNT", null);
    }

    Reply remoteSessionPage(Request r) {
        String token = r.query().getOrDefault("OTPTOKEN", "");
        boolean valid = Vault.consumeRemoteSessionOtp(this, token);
        String html = "<html><body><h1>" + (valid ? "Remote session" : "Session link expired") + "</h1></body></html>";
        return new Reply(valid ? 200 : 403, "text/html", html.getBytes(StandardCharsets.UTF_8), new HashMap<>());
    }

    /** The server's logo: a plain square. */
    Reply logo() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x1565C0));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray(), new HashMap<>());
    }

    // ---- key management ----

    Reply pki(Request r, String op) {
        if (user(r) == null) return kmp(op, false, SESSION_ENDED, null);
        JsonObject pki = data.has("pki") ? data.getAsJsonObject("pki") : new JsonObject();
        JsonObject in = r.input();
        switch (op) {
            case "getAllSSHKeys": return kmp(op, true, "Success", list(pki, "sshKeys"));
            case "getAllSSLCertificates": return kmp(op, true, "Success", list(pki, "certificates"));
            case "getCSRList": return kmp(op, true, "Success", list(pki, "csrs"));
            case "getCertificateDetails": {
                JsonArray found = new JsonArray();
                for (JsonElement e : list(pki, "certificateDetails")) {
                    if (str(e.getAsJsonObject().getAsJsonObject("issuedto"), "cname", "").equals(str(in, "common_name", null))) found.add(e);
                }
                return found.isEmpty() ? kmp(op, false, "No certificate with that common name.", null) : kmp(op, true, "Success", found);
            }
            case "createCSR": {
                if (str(in, "CNAME", "").isBlank()) return kmp(op, false, "Common name is required.", null);
                JsonObject csr = new JsonObject();
                String id = newId();
                csr.addProperty("CSR_ID", id);
                csr.addProperty("DOMAIN_NAME", str(in, "CNAME", ""));
                csr.addProperty("CREATED_BY", str(user(r), "loginName", ""));
                csr.addProperty("KEYALGORITHM", str(in, "ALG", "RSA"));
                csr.addProperty("KEYSTORE_TYPE", str(in, "StoreType", "PKCS12"));
                csr.addProperty("KEY_STRENGTH", str(in, "LEN", "2048"));
                csr.addProperty("SIGNATURE_ALGORITHM", str(in, "SIGALG", "SHA256"));
                csr.addProperty("NOTIFY_EMAIL", str(in, "EMAIL_ADDRESS", ""));
                csr.addProperty("VALIDITY", str(in, "VALIDITY", "365"));
                csr.addProperty("CREATED_DATE", String.valueOf(System.currentTimeMillis()));
                csr.addProperty("LOGIN_ID", str(user(r), "id", ""));
                csr.addProperty("isPassword", !str(in, "PASSWORD", "").isEmpty());
                list(pki, "csrs").add(csr);
                data.add("pki", pki);
                JsonArray created = new JsonArray();
                JsonObject response = new JsonObject();
                response.addProperty("CSR_ID", id);
                created.add(response);
                return kmp(op, true, "CSR created", created);
            }
            case "createCertificate": {
                if (str(in, "CNAME", "").isBlank()) return kmp(op, false, "Common name is required.", null);
                JsonObject cert = new JsonObject();
                cert.addProperty("CertID", newId());
                cert.addProperty("Common Name", str(in, "CNAME", ""));
                cert.addProperty("DNS Name/FQDN", str(in, "CNAME", ""));
                cert.addProperty("Issuer", str(in, "CNAME", ""));
                cert.addProperty("KeyStrength", str(in, "LEN", "2048"));
                cert.addProperty("FromDate", String.valueOf(System.currentTimeMillis()));
                cert.addProperty("ExpiryDate", String.valueOf(System.currentTimeMillis() + 365L * 86_400_000L));
                cert.addProperty("Port", "443");
                list(pki, "certificates").add(cert);
                data.add("pki", pki);
                return kmp(op, true, "Certificate created", cert);
            }
            default:
                return kmp(op, false, "Operation not supported by this server: " + op, null);
        }
    }

    // shared with Vault and Personal
    JsonObject data() { return data; }
    Gson gson() { return gson; }
    List<JsonObject> audits() { return audits; }
    SecureRandom random() { return random; }
}
