// Stand-in for the app's REST backend (not reachable here): every route of network/ServiceApi.kt, in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The app's REST API on loopback: users, stories, comments, follows, blocks and chats live in memory,
 * uploaded files in a temp directory served under /files/. Verification codes go to the "stubserver"
 * logger (its stand-in for SMS) as {@code code for <mobile>: <code>}.
 */
public final class ApiServer {

    private static final Logger LOG = Logger.getLogger("stubserver");
    private static final int PAGE_SIZE = 10;
    /** Stories shared with "nearest" reach only viewers within this many km of them. */
    private static final double NEARBY_KM = 50;
    private static final int HASH_ITERATIONS = 65536;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern FILE_NAME = Pattern.compile("^[A-Za-z0-9_-][A-Za-z0-9._-]*$");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private HttpServer server;
    private ExecutorService executor;
    private Path files;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Story> stories = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final List<Contact> contacts = new ArrayList<>();
    private int userSeq, storySeq, commentSeq, messageSeq;

    private static final class User {
        int id, countryId, cityId;
        String username, fullname, mobile = "", email = "", gender = "", dateOfBirth = "";
        double lat, lng;
        byte[] salt, hash;
        boolean active;
        String privacy = "public", avatar, provider, providerId;
        String verifyCode, resetCode, newMobile, mobileCode;
        final Set<Integer> following = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
        final Set<String> devices = new LinkedHashSet<>();
    }

    private static final class Story {
        int id, userId;
        String fileType, file, desc, interestedType, publishedFrom;
        double lat, lng;
        long createdAt;
        final Set<Integer> viewers = new LinkedHashSet<>(), reporters = new LinkedHashSet<>();
    }

    private static final class Comment {
        int id, storyId, userId;
        String text;
        long createdAt;
        final Set<Integer> reporters = new LinkedHashSet<>();
    }

    private static final class Message {
        int id, senderId, receiverId;
        String type, text, file;
        long createdAt;
    }

    private record Contact(int userId, String title, String content, long createdAt) {
    }

    /** One parsed request. Retrofit's @Query values arrive in the query string, also on POST. */
    private static final class Req {
        String method, path, lang, base, token;
        final Map<String, String> query = new HashMap<>();
        Map<String, Multipart.Part> parts = Map.of();
        byte[] body;
        final List<Integer> ids = new ArrayList<>();
        User me;

        String q(String key) {
            return query.get(key);
        }

        int id(int i) {
            return ids.get(i);
        }
    }

    /** A reply with an error status: {"status":"error","message":...} plus any extra fields. */
    private static final class ApiError extends RuntimeException {
        final int code;
        final Map<String, Object> extra;

        ApiError(int code, String message) {
            this(code, message, Map.of());
        }

        ApiError(int code, String message, Map<String, Object> extra) {
            super(message);
            this.code = code;
            this.extra = extra;
        }
    }

    public ApiServer() {
        try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on 127.0.0.1; port 0 picks any free port. */
    public ApiServer start(int port) {
        try {
            files = Files.createTempDirectory("stubserver-files");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", this::handle);
            server.start();
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://" + hostPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try (Stream<Path> walk = Files.walk(files)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            LOG.log(Level.FINE, "temp files left", e);
        }
    }

    public static void main(String[] a) {
        ApiServer s = new ApiServer().start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    private String hostPort() {
        InetSocketAddress address = server.getAddress();
        String host = address.getAddress().getHostAddress();
        return (host.contains(":") ? "[" + host + "]" : host) + ":" + address.getPort();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/") && ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            int code = 200;
            Object reply;
            try {
                if (!path.startsWith("/api/")) throw new ApiError(404, "Not found.");
                Req r = read(ex, path.substring("/api/".length()), body);
                synchronized (this) {
                    reply = route(r);
                }
            } catch (ApiError e) {
                code = e.code;
                Map<String, Object> err = map("status", "error", "message", e.getMessage());
                err.putAll(e.extra);
                reply = err;
            } catch (RuntimeException e) {
                LOG.log(Level.WARNING, "request failed: " + path, e);
                code = 500;
                reply = map("status", "error", "message", "Server error.");
            }
            LOG.fine(ex.getRequestMethod() + " " + path + " -> " + code);
            send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private Req read(HttpExchange ex, String path, byte[] body) {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        r.body = body;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "http://" + (host == null || host.isBlank() ? hostPort() : host) + "/";
        r.lang = "ar".equalsIgnoreCase(ex.getRequestHeaders().getFirst("lang")) ? "ar" : "en";
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = Multipart.boundary(type);
        if (boundary != null) r.parts = Multipart.parse(body, boundary);
        else if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, UTF_8), r.query);
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.token = auth.substring(7).trim();
        return r;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = FILE_NAME.matcher(name).matches() ? files.resolve(name) : null;
        if (file == null || !Files.isRegularFile(file)) {
            send(ex, 404, "application/json; charset=utf-8",
                    gson.toJson(map("status", "error", "message", "File not found.")).getBytes(UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = switch (ext) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "gif" -> "image/gif";
            case "webp" -> "image/webp";
            case "mp4" -> "video/mp4";
            case "3gp" -> "video/3gpp";
            case "mov" -> "video/quicktime";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------- routes

    /** True when the request is this method on this path; each {} matches a number kept in r.ids. */
    private static boolean is(Req r, String method, String pattern) {
        r.ids.clear();
        if (!r.method.equals(method)) return false;
        String[] want = pattern.split("/"), have = r.path.split("/");
        if (want.length != have.length) return false;
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("{}")) {
                if (!have[i].matches("\\d{1,9}")) return false;
                r.ids.add(Integer.parseInt(have[i]));
            } else if (!want[i].equals(have[i])) {
                return false;
            }
        }
        return true;
    }

    private Object route(Req r) {
        // auth
        if (is(r, "POST", "auth/login")) return login(r);
        if (is(r, "POST", "auth/social_login")) return socialLogin(r);
        if (is(r, "POST", "auth/register")) return register(r);
        if (is(r, "POST", "auth/verify")) return verify(r);
        if (is(r, "POST", "auth/resend/code")) return resendCode(r);
        if (is(r, "POST", "auth/forgot_password")) return forgotPassword(r);
        if (is(r, "POST", "auth/reset_password")) return resetPassword(r);
        if (is(r, "POST", "auth/update_profile")) return updateProfile(r);
        if (is(r, "POST", "auth/update_setting")) return updateSetting(r);
        if (is(r, "POST", "auth/update_password")) return updatePassword(r);
        if (is(r, "POST", "auth/logout")) return logout(r);
        if (is(r, "POST", "change_mobile")) return changeMobile(r);
        if (is(r, "POST", "change_mobile/verify")) return verifyMobile(r);
        // settings and countries
        if (is(r, "GET", "settings/social_info")) return ok("", data.get("social"));
        if (is(r, "GET", "settings/about")) return ok("", map("about", text(data, "about", r.lang)));
        if (is(r, "GET", "settings/conditions_terms"))
            return ok("", map("conditions_terms", text(data, "conditions_terms", r.lang)));
        if (is(r, "POST", "settings/contact")) return contact(r);
        if (is(r, "GET", "countries")) return countries(r);
        if (is(r, "GET", "countries/{}/cities")) return cities(r);
        // stories and comments
        if (is(r, "GET", "stories/public")) return publicStories(r);
        if (is(r, "GET", "stories/followers")) return followersStories(r);
        if (is(r, "GET", "users/{}/stories")) return userStories(r);
        if (is(r, "POST", "stories")) return createStory(r);
        if (is(r, "GET", "stories/{}")) return showStory(r);
        if (is(r, "DELETE", "stories/{}")) return deleteStory(r);
        if (is(r, "POST", "stories/{}/report")) return reportStory(r);
        if (is(r, "GET", "stories/{}/comments")) return listComments(r);
        if (is(r, "POST", "stories/{}/comments")) return addComment(r);
        if (is(r, "DELETE", "stories/{}/comments/{}")) return deleteComment(r);
        if (is(r, "POST", "stories/{}/comments/{}/report")) return reportComment(r);
        // users and chats
        if (is(r, "GET", "search")) return search(r);
        if (is(r, "GET", "users/{}")) return profile(r);
        if (is(r, "POST", "users/{}/block")) return block(r);
        if (is(r, "POST", "users/{}/follow")) return follow(r);
        if (is(r, "GET", "chats")) return conversations(r);
        if (is(r, "GET", "chats/{}")) return chat(r);
        if (is(r, "POST", "chats/{}")) return sendMessage(r);
        throw new ApiError(404, "Not found.");
    }

    // ---------------------------------------------------------------- auth

    private Object login(Req r) {
        String identifier = need(r, "identifier").trim();
        String password = need(r, "password");
        User u = byIdentifier(identifier);
        if (u == null || !checkPassword(u, password))
            throw new ApiError(401, "These credentials do not match our records.");
        if (!u.active)
            throw new ApiError(403, "Your mobile number is not verified yet.", map("is_active", false, "identifier", u.mobile));
        String device = r.q("device_token");
        if (device != null && !device.isBlank()) u.devices.add(device);
        r.me = u;
        return ok("Signed in successfully.", userFull(u, r, newToken(u)));
    }

    private Object socialLogin(Req r) {
        JsonObject body;
        try {
            JsonElement parsed = JsonParser.parseString(new String(r.body, UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(422, "The request body must be JSON.");
        }
        String name = str(body, "fullname").trim(), type = str(body, "provider_type"), id = str(body, "provider_id");
        if (type.isBlank()) throw invalid("The provider type field is required.");
        if (id.isBlank()) throw invalid("The provider id field is required.");
        User u = users.values().stream()
                .filter(x -> type.equals(x.provider) && id.equals(x.providerId)).findFirst().orElse(null);
        if (u == null) {
            String username = freeUsername(name);
            u = newUser();
            u.fullname = name.isEmpty() ? type + " user" : name;
            u.username = username;
            u.provider = type;
            u.providerId = id;
            u.active = true;
        }
        r.me = u;
        return ok("Signed in successfully.", userFull(u, r, newToken(u)));
    }

    private Object register(Req r) {
        String username = need(r, "username").trim(), fullname = need(r, "fullname").trim();
        String mobile = need(r, "mobile").trim(), email = need(r, "email").trim(), password = need(r, "password");
        checkUsername(username, null);
        checkEmail(email, null);
        if (mobileTaken(mobile, null)) throw invalid("The mobile has already been taken.");
        if (password.length() < 8) throw invalid("The password must be at least 8 characters.");
        JsonObject country = country(integer(r, "country_id"));
        if (country == null) throw invalid("The selected country id is invalid.");
        JsonObject city = city(country, integer(r, "city_id"));
        if (city == null) throw invalid("The selected city id is invalid.");
        User u = newUser();
        u.username = username;
        u.fullname = fullname;
        u.mobile = mobile;
        u.email = email;
        u.countryId = country.get("id").getAsInt();
        u.cityId = city.get("id").getAsInt();
        u.gender = r.query.getOrDefault("gender", "");
        u.dateOfBirth = r.query.getOrDefault("date_of_birth", "");
        u.lat = dbl(r, "lat", city.get("lat").getAsDouble());
        u.lng = dbl(r, "lng", city.get("lng").getAsDouble());
        setPassword(u, password);
        u.verifyCode = newCode(u.mobile);
        r.me = u;
        return ok("Registered successfully, enter the code sent to your mobile.", userFull(u, r, null));
    }

    private Object verify(Req r) {
        User u = accountOf(need(r, "mobile"));
        String code = need(r, "code").trim();
        if (u.verifyCode == null || !u.verifyCode.equals(code)) throw invalid("The code is invalid.");
        u.active = true;
        u.verifyCode = null;
        return ok("Your mobile number has been verified, you can sign in now.");
    }

    private Object resendCode(Req r) {
        User u = accountOf(need(r, "mobile"));
        if (u.active) throw invalid("This account is already verified.");
        u.verifyCode = newCode(u.mobile);
        return ok("A new code was sent to your mobile.");
    }

    private Object forgotPassword(Req r) {
        User u = accountOf(need(r, "mobile"));
        u.resetCode = newCode(u.mobile);
        return ok("A reset code was sent to your mobile.");
    }

    private Object resetPassword(Req r) {
        User u = accountOf(need(r, "mobile"));
        String code = need(r, "code").trim(), password = need(r, "password");
        if (u.resetCode == null || !u.resetCode.equals(code)) throw invalid("The code is invalid.");
        if (password.length() < 8) throw invalid("The password must be at least 8 characters.");
        setPassword(u, password);
        u.resetCode = null;
        tokens.values().removeIf(id -> id == u.id);
        return ok("Your password has been reset, you can sign in now.");
    }

    private Object updateProfile(Req r) {
        User me = auth(r);
        if (!r.parts.isEmpty()) {
            Multipart.Part image = filePart(r, "avatar");
            if (image == null) throw invalid("The avatar field is required.");
            me.avatar = save(image, "avatar" + me.id, "jpg");
            return ok("Your picture has been updated.", userFull(me, r, r.token));
        }
        String username = r.q("username"), fullname = r.q("fullname"), email = r.q("email");
        if (username != null) checkUsername(username.trim(), me);
        if (fullname != null && fullname.trim().length() < 3) throw invalid("The fullname must be at least 3 characters.");
        if (email != null) checkEmail(email.trim(), me);
        if (username != null) me.username = username.trim();
        if (fullname != null) me.fullname = fullname.trim();
        if (email != null) me.email = email.trim();
        return ok("Your profile has been updated.", userFull(me, r, r.token));
    }

    private Object updateSetting(Req r) {
        User me = auth(r);
        String privacy = need(r, "privacy");
        if (!privacy.equals("public") && !privacy.equals("private")) throw invalid("The selected privacy is invalid.");
        me.privacy = privacy;
        return ok("Your settings have been saved.", userFull(me, r, r.token));
    }

    private Object updatePassword(Req r) {
        User me = auth(r);
        String old = need(r, "old_password"), password = need(r, "password");
        if (!checkPassword(me, old)) throw invalid("The old password is incorrect.");
        if (password.length() < 8) throw invalid("The password must be at least 8 characters.");
        setPassword(me, password);
        return ok("Your password has been changed.");
    }

    private Object changeMobile(Req r) {
        User me = auth(r);
        String mobile = need(r, "mobile").trim();
        if (mobile.equals(me.mobile)) throw invalid("This is already your mobile number.");
        if (mobileTaken(mobile, me)) throw invalid("The mobile has already been taken.");
        me.newMobile = mobile;
        me.mobileCode = newCode(mobile);
        return ok("A code was sent to " + mobile + ".");
    }

    private Object verifyMobile(Req r) {
        User me = auth(r);
        String code = need(r, "code").trim();
        if (me.newMobile == null) throw invalid("Ask for a code for your new mobile number first.");
        if (!code.equals(me.mobileCode)) throw invalid("The code is invalid.");
        if (mobileTaken(me.newMobile, me)) throw invalid("The mobile has already been taken.");
        me.mobile = me.newMobile;
        me.newMobile = null;
        me.mobileCode = null;
        return ok("Your mobile number has been changed.");
    }

    private Object logout(Req r) {
        User me = auth(r);
        tokens.remove(r.token);
        String device = r.q("device_token");
        if (device != null) me.devices.remove(device);
        return ok("Signed out successfully.");
    }

    // ---------------------------------------------------------------- settings and countries

    private Object contact(Req r) {
        User me = auth(r);
        String title = need(r, "title").trim(), content = need(r, "content").trim();
        contacts.add(new Contact(me.id, title, content, System.currentTimeMillis()));
        return ok("Your message has been sent, thank you.");
    }

    private Object countries(Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("countries")) {
            JsonObject c = e.getAsJsonObject();
            list.add(map("id", c.get("id").getAsInt(), "name", text(c, "name", r.lang),
                    "short_name", str(c, "short_name"), "phonecode", str(c, "phonecode"),
                    "show_phonecode", str(c, "show_phonecode"), "continent", str(c, "continent"), "flag", str(c, "flag")));
        }
        return ok("", list);
    }

    private Object cities(Req r) {
        JsonObject country = country(r.id(0));
        if (country == null) throw new ApiError(404, "Country not found.");
        List<Object> list = new ArrayList<>();
        for (JsonElement e : country.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            list.add(map("id", c.get("id").getAsInt(), "name", text(c, "name", r.lang), "country_id", r.id(0)));
        }
        return ok("", list);
    }

    // ---------------------------------------------------------------- stories

    /** Every story the caller may see; "nearest" ones only within NEARBY_KM. Ordered by distance or date. */
    private Object publicStories(Req r) {
        User me = auth(r);
        double[] from = where(r, me);
        boolean nearest = "nearest".equals(r.q("type"));
        List<Story> list = stories.values().stream()
                .filter(s -> visible(s, me) && (s.userId == me.id || !"nearest".equals(s.interestedType) || km(s, from) <= NEARBY_KM))
                .sorted(nearest ? Comparator.comparingDouble((Story s) -> km(s, from)).thenComparing(s -> -s.id)
                        : Comparator.comparingInt((Story s) -> -s.id))
                .toList();
        Map<String, Object> reply = page(list, r, from, "stories/public");
        reply.put("gallary_storeis", storiesOf(me, r, from));
        return reply;
    }

    /** Stories of the users the caller follows: shared publicly, or with "nearest" those near the caller. */
    private Object followersStories(Req r) {
        User me = auth(r);
        double[] from = where(r, me);
        boolean nearest = "nearest".equals(r.q("type"));
        List<Story> list = stories.values().stream()
                .filter(s -> me.following.contains(s.userId) && visible(s, me))
                .filter(s -> nearest ? "nearest".equals(s.interestedType) && km(s, from) <= NEARBY_KM : !"nearest".equals(s.interestedType))
                .sorted(nearest ? Comparator.comparingDouble((Story s) -> km(s, from)).thenComparing(s -> -s.id)
                        : Comparator.comparingInt((Story s) -> -s.id))
                .toList();
        return page(list, r, from, "stories/followers");
    }

    private Object userStories(Req r) {
        User me = auth(r);
        User u = visibleUser(me, r.id(0));
        double[] from = where(r, me);
        List<Object> list = storiesOf(u, r, from);
        return map("status", "success", "message", "", "data", list, "gallary_storeis", list, "links", null, "meta", null);
    }

    private Object createStory(Req r) {
        User me = auth(r);
        Multipart.Part file = filePart(r, "file");
        if (file == null) throw invalid("The file field is required.");
        String type = need(r, "file_type");
        if (!type.equals("image") && !type.equals("video")) throw invalid("The selected file type is invalid.");
        String interested = need(r, "interested_type");
        if (!interested.equals("public") && !interested.equals("nearest")) throw invalid("The selected interested type is invalid.");
        Story s = new Story();
        s.id = ++storySeq;
        s.userId = me.id;
        s.fileType = type;
        s.interestedType = interested;
        s.publishedFrom = r.query.getOrDefault("published_from", "");
        s.desc = r.query.getOrDefault("desc", "");
        s.lat = dbl(r, "lat", me.lat);
        s.lng = dbl(r, "lng", me.lng);
        s.file = save(file, "story" + s.id, type.equals("video") ? "mp4" : "jpg");
        s.createdAt = System.currentTimeMillis();
        stories.put(s.id, s);
        return ok("Your story has been shared.");
    }

    /** Shows one story and counts the caller as a viewer (each viewer once; the owner not at all). */
    private Object showStory(Req r) {
        User me = auth(r);
        Story s = visibleStory(me, r.id(0));
        if (s.userId != me.id) s.viewers.add(me.id);
        return ok("", storyJson(s, r, where(r, me)));
    }

    private Object deleteStory(Req r) {
        User me = auth(r);
        Story s = visibleStory(me, r.id(0));
        if (s.userId != me.id) throw new ApiError(403, "You can only delete your own stories.");
        stories.remove(s.id);
        comments.values().removeIf(c -> c.storyId == s.id);
        files.resolve(s.file).toFile().delete();
        return ok("The story has been deleted.");
    }

    private Object reportStory(Req r) {
        User me = auth(r);
        Story s = visibleStory(me, r.id(0));
        if (s.userId == me.id) throw invalid("You can't report your own story.");
        s.reporters.add(me.id);
        return ok("The story has been reported, thank you.");
    }

    private Object listComments(Req r) {
        User me = auth(r);
        Story s = visibleStory(me, r.id(0));
        return ok("", comments.values().stream().filter(c -> c.storyId == s.id)
                .sorted(Comparator.comparingInt(c -> -c.id)).map(c -> commentJson(c, r)).toList());
    }

    private Object addComment(Req r) {
        User me = auth(r);
        Story s = visibleStory(me, r.id(0));
        String text = need(r, "comment").trim();
        Comment c = new Comment();
        c.id = ++commentSeq;
        c.storyId = s.id;
        c.userId = me.id;
        c.text = text;
        c.createdAt = System.currentTimeMillis();
        comments.put(c.id, c);
        return ok("Your comment has been added.", commentJson(c, r));
    }

    private Object deleteComment(Req r) {
        User me = auth(r);
        Story s = visibleStory(me, r.id(0));
        Comment c = commentOf(s, r.id(1));
        if (c.userId != me.id && s.userId != me.id) throw new ApiError(403, "You can't delete this comment.");
        comments.remove(c.id);
        return ok("The comment has been deleted.");
    }

    private Object reportComment(Req r) {
        User me = auth(r);
        Comment c = commentOf(visibleStory(me, r.id(0)), r.id(1));
        c.reporters.add(me.id);
        return ok("The comment has been reported, thank you.");
    }

    // ---------------------------------------------------------------- users

    /** Users whose username starts with (first) or contains the text, case-insensitively. */
    private Object search(Req r) {
        User me = auth(r);
        String text = r.query.getOrDefault("username", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return ok("", List.of());
        return ok("", users.values().stream()
                .filter(u -> u.active && u != me && !blockedEither(me, u) && u.username.toLowerCase(Locale.ROOT).contains(text))
                .sorted(Comparator.comparing((User u) -> !u.username.toLowerCase(Locale.ROOT).startsWith(text))
                        .thenComparing(u -> u.username.toLowerCase(Locale.ROOT)))
                .limit(20).map(u -> brief(u, r)).toList());
    }

    private Object profile(Req r) {
        User me = auth(r);
        User u = users.get(r.id(0));
        if (u == null || !u.active || u.blocked.contains(me.id)) throw new ApiError(404, "User not found.");
        return ok("", userFull(u, r, u == me ? r.token : null));
    }

    private Object block(Req r) {
        User me = auth(r);
        User u = activeUser(r.id(0));
        if (u == me) throw invalid("You can't block yourself.");
        if (me.blocked.remove(u.id)) return ok("The user has been unblocked.");
        me.blocked.add(u.id);
        me.following.remove(u.id);
        u.following.remove(me.id);
        return ok("The user has been blocked.");
    }

    /** Toggles following; a private account can't be newly followed. */
    private Object follow(Req r) {
        User me = auth(r);
        User u = activeUser(r.id(0));
        if (u == me) throw invalid("You can't follow yourself.");
        if (blockedEither(me, u)) throw new ApiError(403, "You can't follow this user.");
        if (me.following.remove(u.id)) return ok("You unfollowed " + u.username + ".", map("is_follow", false));
        if (u.privacy.equals("private")) throw new ApiError(403, "This account is private.");
        me.following.add(u.id);
        return ok("You are now following " + u.username + ".", map("is_follow", true));
    }

    // ---------------------------------------------------------------- chats

    /** One entry per conversation: the other user and the last message, latest conversation first. */
    private Object conversations(Req r) {
        User me = auth(r);
        Map<Integer, Message> last = new LinkedHashMap<>();
        for (Message m : messages.values()) {
            if (m.senderId == me.id) last.put(m.receiverId, m);
            else if (m.receiverId == me.id) last.put(m.senderId, m);
        }
        return ok("", last.entrySet().stream().sorted(Comparator.comparingInt(e -> -e.getValue().id)).map(e -> {
            Message m = e.getValue();
            return map("id", m.id, "last_message", content(m, r), "message_type", m.type,
                    "receiver_data", brief(users.get(m.receiverId), r), "sender_data", brief(users.get(m.senderId), r),
                    "other_user_data", brief(users.get(e.getKey()), r), "created_at", time(m.createdAt), "ago_time", ago(m.createdAt));
        }).toList());
    }

    /** The messages with one user, newest first. */
    private Object chat(Req r) {
        User me = auth(r);
        User u = activeUser(r.id(0));
        return ok("", messages.values().stream()
                .filter(m -> m.senderId == me.id && m.receiverId == u.id || m.senderId == u.id && m.receiverId == me.id)
                .sorted(Comparator.comparingInt(m -> -m.id)).map(m -> chatJson(m, r)).toList());
    }

    /** A text message from the query, or an image/video from the multipart part "message". */
    private Object sendMessage(Req r) {
        User me = auth(r);
        User u = activeUser(r.id(0));
        if (u == me) throw invalid("You can't message yourself.");
        if (blockedEither(me, u)) throw new ApiError(403, "You can't message this user.");
        String type = need(r, "message_type");
        Message m = new Message();
        if (type.equals("text")) {
            m.text = need(r, "message");
        } else if (type.equals("image") || type.equals("video")) {
            Multipart.Part file = filePart(r, "message");
            if (file == null) throw invalid("The message field is required.");
            m.file = save(file, "chat" + (messageSeq + 1), type.equals("video") ? "mp4" : "jpg");
        } else {
            throw invalid("The selected message type is invalid.");
        }
        m.id = ++messageSeq;
        m.type = type;
        m.senderId = me.id;
        m.receiverId = u.id;
        m.createdAt = System.currentTimeMillis();
        messages.put(m.id, m);
        return ok("Your message has been sent.", chatJson(m, r));
    }

    // ---------------------------------------------------------------- JSON shapes (as the app's models read them)

    private static Map<String, Object> ok(String message) {
        return map("status", "success", "message", message);
    }

    private static Map<String, Object> ok(String message, Object data) {
        return map("status", "success", "message", message, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** models.user.UserModel; mobile and email only for the user's own data. */
    private Map<String, Object> userFull(User u, Req r, String token) {
        boolean self = u == r.me;
        JsonObject country = country(u.countryId);
        return map("id", u.id, "username", u.username, "fullname", u.fullname,
                "email", self ? u.email : "", "mobile", self ? u.mobile : "",
                "gender", u.gender, "date_of_birth", u.dateOfBirth,
                "lat", String.valueOf(u.lat), "lng", String.valueOf(u.lng),
                "nationality", country == null ? "" : text(country, "name", r.lang),
                "profile_image", url(r, u.avatar), "city", cityJson(u, r.lang),
                "user_settings", map("id", u.id, "privacy", u.privacy),
                "is_follow", r.me != null && r.me.following.contains(u.id),
                "is_block", r.me != null && r.me.blocked.contains(u.id),
                "follower_count", users.values().stream().filter(x -> x.following.contains(u.id)).count(),
                "following_count", u.following.size(),
                "stories_count", storyCount(u),
                "token", token == null ? null : map("access_token", token, "token_type", "Bearer"),
                "gallary_storeis", canSeeStories(r.me, u) ? storiesOf(u, r, where(r, r.me)) : List.of());
    }

    /** The short user of share.User, showStory.User, chat.SenderData and SearchResponse.Data. */
    private Map<String, Object> brief(User u, Req r) {
        return map("id", u.id, "username", u.username, "fullname", u.fullname, "profile_image", url(r, u.avatar),
                "is_follow", r.me != null && r.me.following.contains(u.id), "stories_count", storyCount(u),
                "user_settings", map("id", u.id, "privacy", u.privacy), "city", cityJson(u, r.lang));
    }

    private Map<String, Object> cityJson(User u, String lang) {
        JsonObject country = country(u.countryId);
        JsonObject city = country == null ? null : city(country, u.cityId);
        if (city == null) return null;
        return map("id", u.cityId, "name", text(city, "name", lang), "country_id", u.countryId,
                "country_name", text(country, "name", lang), "lat", city.get("lat").getAsDouble(), "lng", city.get("lng").getAsDouble());
    }

    /** main.share.ShareModel / showStory.StoryModel; distance in km from the given point. */
    private Map<String, Object> storyJson(Story s, Req r, double[] from) {
        String fileUrl = url(r, s.file);
        return map("id", s.id, "created_at", time(s.createdAt), "desc", s.desc,
                "distance", Math.round(km(s, from) * 100) / 100.0, "file_type", s.fileType, "file_url", fileUrl,
                // no video frames can be cut here, so a video's thumbnail is the video itself
                "thumbnail_url", fileUrl, "is_seen", s.viewers.contains(r.me.id), "views_count", s.viewers.size(),
                "user", brief(users.get(s.userId), r));
    }

    private Map<String, Object> commentJson(Comment c, Req r) {
        return map("id", c.id, "comment", c.text, "story_id", c.storyId, "user", brief(users.get(c.userId), r));
    }

    private Map<String, Object> chatJson(Message m, Req r) {
        return map("id", m.id, "message", content(m, r), "message_type", m.type,
                "message_position", m.senderId == r.me.id ? "current" : "other",
                "sender_data", brief(users.get(m.senderId), r), "created_at", time(m.createdAt), "ago_time", ago(m.createdAt));
    }

    /** The list reply of models.main.posts / main.share with Laravel-style links and meta, 10 a page. */
    private Map<String, Object> page(List<Story> all, Req r, double[] from, String path) {
        int page = Math.max(1, (int) dbl(r, "page", 1));
        int total = all.size(), last = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        int start = Math.min(total, (page - 1) * PAGE_SIZE), end = Math.min(total, start + PAGE_SIZE);
        String at = r.base + "api/" + path;
        Map<String, Object> links = map("first", at + "?page=1", "last", at + "?page=" + last,
                "next", page < last ? at + "?page=" + (page + 1) : null, "prev", page > 1 ? at + "?page=" + (page - 1) : null);
        Map<String, Object> meta = map("current_page", page, "from", start < end ? start + 1 : 0, "last_page", last,
                "path", at, "per_page", PAGE_SIZE, "to", start < end ? end : 0, "total", total);
        return map("status", "success", "message", "",
                "data", all.subList(start, end).stream().map(s -> storyJson(s, r, from)).toList(), "links", links, "meta", meta);
    }

    private List<Object> storiesOf(User u, Req r, double[] from) {
        return stories.values().stream().filter(s -> s.userId == u.id)
                .sorted(Comparator.comparingInt(s -> -s.id)).map(s -> (Object) storyJson(s, r, from)).toList();
    }

    private String content(Message m, Req r) {
        return m.file != null ? url(r, m.file) : m.text;
    }

    private static String url(Req r, String file) {
        return file == null ? "" : r.base + "files/" + file;
    }

    private static String time(long millis) {
        return TIME.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()));
    }

    private static String ago(long millis) {
        long s = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (s < 60) return "just now";
        long[] steps = {60, 60, 24, 30, 12};
        String[] units = {"minute", "hour", "day", "month", "year"};
        long n = s / 60;
        int i = 0;
        while (i < units.length - 1 && n >= steps[i + 1]) n /= steps[++i];
        return n + " " + units[i] + (n == 1 ? "" : "s") + " ago";
    }

    // ---------------------------------------------------------------- state helpers

    private User auth(Req r) {
        Integer id = r.token == null ? null : tokens.get(r.token);
        if (id == null || users.get(id) == null) throw new ApiError(401, "Unauthenticated.");
        r.me = users.get(id);
        return r.me;
    }

    private User newUser() {
        User u = new User();
        u.id = ++userSeq;
        users.put(u.id, u);
        return u;
    }

    private String newToken(User u) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.put(token, u.id);
        return token;
    }

    /** A random 4-digit code, "sent" by writing it to the log. */
    private String newCode(String mobile) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        LOG.info("code for " + mobile + ": " + code);
        return code;
    }

    private void setPassword(User u, String password) {
        u.salt = new byte[16];
        random.nextBytes(u.salt);
        u.hash = pbkdf2(password, u.salt);
    }

    private static boolean checkPassword(User u, String password) {
        return u.hash != null && MessageDigest.isEqual(u.hash, pbkdf2(password, u.salt));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account named by its username, email or mobile. */
    private User byIdentifier(String identifier) {
        return users.values().stream().filter(u -> u.username.equalsIgnoreCase(identifier)
                || !u.email.isEmpty() && u.email.equalsIgnoreCase(identifier)
                || !u.mobile.isEmpty() && u.mobile.equals(identifier)).findFirst().orElse(null);
    }

    /** byIdentifier for the code routes, whose "mobile" may be whatever the user signed in with. */
    private User accountOf(String identifier) {
        User u = byIdentifier(identifier.trim());
        if (u == null) throw new ApiError(404, "We can't find an account with this mobile number.");
        return u;
    }

    private User activeUser(int id) {
        User u = users.get(id);
        if (u == null || !u.active) throw new ApiError(404, "User not found.");
        return u;
    }

    /** The user whose stories the caller may see: not blocked either way, public, followed or self. */
    private User visibleUser(User me, int id) {
        User u = activeUser(id);
        if (blockedEither(me, u)) throw new ApiError(404, "User not found.");
        if (!canSeeStories(me, u)) throw new ApiError(403, "This account is private.");
        return u;
    }

    private Story visibleStory(User me, int id) {
        Story s = stories.get(id);
        if (s == null || blockedEither(me, users.get(s.userId))) throw new ApiError(404, "Story not found.");
        visibleUser(me, s.userId);
        return s;
    }

    private Comment commentOf(Story s, int id) {
        Comment c = comments.get(id);
        if (c == null || c.storyId != s.id) throw new ApiError(404, "Comment not found.");
        return c;
    }

    private boolean visible(Story s, User me) {
        User owner = users.get(s.userId);
        return !blockedEither(me, owner) && canSeeStories(me, owner);
    }

    private static boolean canSeeStories(User me, User u) {
        return me == u || u.privacy.equals("public") || me != null && me.following.contains(u.id);
    }

    private static boolean blockedEither(User a, User b) {
        return a.blocked.contains(b.id) || b.blocked.contains(a.id);
    }

    private long storyCount(User u) {
        return stories.values().stream().filter(s -> s.userId == u.id).count();
    }

    /** The request's lat/lng when given (remembered as the caller's place), else the caller's last place. */
    private static double[] where(Req r, User me) {
        if (me == null) return new double[]{0, 0};
        if (r.q("lat") != null && r.q("lng") != null) {
            me.lat = dbl(r, "lat", me.lat);
            me.lng = dbl(r, "lng", me.lng);
        }
        return new double[]{me.lat, me.lng};
    }

    /** Haversine distance in km between the story and a point. */
    private static double km(Story s, double[] p) {
        double dLat = Math.toRadians(p[0] - s.lat), dLng = Math.toRadians(p[1] - s.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(s.lat)) * Math.cos(Math.toRadians(p[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private void checkUsername(String username, User self) {
        if (username.length() < 3) throw invalid("The username must be at least 3 characters.");
        if (username.contains(" ")) throw invalid("The username may not contain spaces.");
        if (users.values().stream().anyMatch(u -> u != self && u.username.equalsIgnoreCase(username)))
            throw invalid("The username has already been taken.");
    }

    private void checkEmail(String email, User self) {
        if (!EMAIL.matcher(email).matches()) throw invalid("The email must be a valid email address.");
        if (users.values().stream().anyMatch(u -> u != self && u.email.equalsIgnoreCase(email)))
            throw invalid("The email has already been taken.");
    }

    private boolean mobileTaken(String mobile, User self) {
        return users.values().stream().anyMatch(u -> u != self && u.mobile.equals(mobile));
    }

    private String freeUsername(String name) {
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "");
        if (base.length() < 3) base = "user";
        String candidate = base;
        for (int n = 1; byIdentifier(candidate) != null; n++) candidate = base + n;
        return candidate;
    }

    /** The named file part, else the first part that carries a file name. */
    private static Multipart.Part filePart(Req r, String name) {
        Multipart.Part p = r.parts.get(name);
        if (p != null) return p;
        return r.parts.values().stream().filter(x -> x.filename() != null).findFirst().orElse(null);
    }

    /** Stores an upload under the temp directory and returns its file name. */
    private String save(Multipart.Part part, String prefix, String defaultExt) {
        String name = part.filename() == null ? "" : part.filename();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (!ext.matches("[a-z0-9]{1,5}")) ext = defaultExt;
        byte[] suffix = new byte[4];
        random.nextBytes(suffix);
        String file = prefix + "-" + HexFormat.of().formatHex(suffix) + "." + ext;
        try {
            Files.write(files.resolve(file), part.data());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    private JsonObject country(int id) {
        for (JsonElement e : data.getAsJsonArray("countries"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject city(JsonObject country, int id) {
        for (JsonElement e : country.getAsJsonArray("cities"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** A text of the data file in the request's language: an {"en","ar"} object, or key / key_ar. */
    private static String text(JsonObject o, String key, String lang) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonObject()) {
            JsonObject byLang = e.getAsJsonObject();
            return str(byLang, byLang.has(lang) ? lang : "en");
        }
        return lang.equals("ar") && o.has(key + "_ar") ? str(o, key + "_ar") : str(o, key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String need(Req r, String key) {
        String v = r.q(key);
        if (v == null || v.isBlank()) throw invalid("The " + key.replace('_', ' ') + " field is required.");
        return v;
    }

    private static int integer(Req r, String key) {
        try {
            return Integer.parseInt(need(r, key).trim());
        } catch (NumberFormatException e) {
            throw invalid("The " + key.replace('_', ' ') + " must be a number.");
        }
    }

    private static double dbl(Req r, String key, double fallback) {
        String v = r.q(key);
        if (v == null || v.isBlank()) return fallback;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw invalid("The " + key.replace('_', ' ') + " must be a number.");
        }
    }

    private static ApiError invalid(String message) {
        return new ApiError(422, message);
    }
}
