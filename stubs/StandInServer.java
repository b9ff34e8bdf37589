/*
 * Stand-in for the servers that the app calls and that cannot be reached here: the app's API server
 * (at the address in the system property lolcounter.url), the icon host icons.example, the champions
 * page and its icons on www.mobafire.com, and the counters pages on www.lolcounter.com. One HTTP
 * server on 127.0.0.1 port 80 tells them apart by the Host header (stubs/hosts points the host
 * names at it) and builds every reply from the request and stubs/champions.json. A test holds it as
 * a JUnit rule, which starts it before each test and stops it after.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public class StandInServer extends ExternalResource {
    /** A test sets this to make the API side drop every connection, as a dead server would. */
    public volatile boolean apiDown;
    /** A test sets this to make the API answer every request with an empty body. */
    public volatile boolean emptyReplies;
    private static final byte[] NOT_FOUND = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private final List<JsonObject> champions = new ArrayList<JsonObject>();

    @Override
    protected void before() throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/champions.json"))) {
            for (JsonElement champion : JsonParser.parseReader(in).getAsJsonArray())
                champions.add(champion.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        if (host.equals("icons.example")) {
            icon(exchange, path, "/imgs/champions_icons/");
        } else if (host.equals("www.mobafire.com") && path.equals("/league-of-legends/champions")) {
            StringBuilder page = new StringBuilder("<html><body><img src=\"/images/logo.png\" alt=\"logo\">");
            for (JsonObject champion : champions) {
                String name = champion.get("champ_name").getAsString();
                String slug = name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]+", "-");
                page.append("<a href=\"/champ/").append(slug).append("\"><img src=\"/images/champion/icon/").append(slug)
                        .append(".png\" style=\"min-height: 71px;\"><div class=\"champ-name\">").append(name).append("</div></a>");
            }
            send(exchange, 200, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        } else if (host.equals("www.mobafire.com")) {
            icon(exchange, path, "/images/champion/icon/");
        } else if (host.equals("www.lolcounter.com")) {
            JsonObject champion = path.startsWith("/champ/") ? find(path.substring("/champ/".length())) : null;
            if (champion == null)
                send(exchange, 404, "text/html", NOT_FOUND);
            else
                send(exchange, 200, "text/html", countersPage(champion).getBytes(StandardCharsets.UTF_8));
        } else if (apiDown) {
            exchange.close();
        } else if (emptyReplies) {
            send(exchange, 200, "application/json", new byte[0]);
        } else {
            api(exchange, path, exchange.getRequestURI().getQuery());
        }
    }

    /** The API: its file names follow the setting's path directly, the counters take ?champion=. */
    private void api(HttpExchange exchange, String path, String query) throws IOException {
        JsonObject reply = new JsonObject();
        if (path.endsWith("isAlive.php")) {
            reply.addProperty("success", 1);
        } else if (path.endsWith("championsList.php")) {
            JsonArray names = new JsonArray();
            for (JsonObject champion : champions)
                names.add(champion.get("champ_name"));
            reply.addProperty("success", 1);
            reply.add("championsList", names);
        } else if (path.endsWith("championByNumber.php")) {
            int number = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("please").getAsInt();
            boolean known = number >= 0 && number < champions.size();
            reply.addProperty("success", known ? 1 : 0);
            if (known)
                reply.add("championName", champions.get(number).get("champ_name"));
        } else if (query != null && query.startsWith("champion=")) {
            JsonObject champion = find(query.substring("champion=".length()));
            if (champion != null)
                reply = champion;
            else
                reply.addProperty("champ_name", "");
            // The app drops one character at each end of this reply.
            send(exchange, 200, "application/json", ("[" + reply + "]").getBytes(StandardCharsets.UTF_8));
            return;
        } else {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A small PNG of the champion's colour, or 404 for a name that no champion has. */
    private void icon(HttpExchange exchange, String path, String folder) throws IOException {
        JsonObject champion = path.startsWith(folder) && path.endsWith(".png")
                ? find(path.substring(folder.length(), path.length() - ".png".length())) : null;
        if (champion == null) {
            send(exchange, 404, "text/html", NOT_FOUND);
            return;
        }
        int rgb = Color.decode(champion.get("color").getAsString()).getRGB();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private String countersPage(JsonObject champion) {
        StringBuilder page = new StringBuilder("<html><body><div id=\"championPage\"><div class=\"block1\">"
                + "<div class=\"champion-stats\"><div class=\"champ-block\"><a href=\"#\"><div style=\"background: url(")
                .append(champion.get("champ_image_url").getAsString()).append(") 0 -")
                .append(champion.get("champ_image_offset").getAsString()).append("px;\"></div></a><a href=\"#\"><div>")
                .append(champion.get("champ_name").getAsString()).append("</div></a></div></div></div><div class=\"block3 _all\">");
        for (JsonElement weak : champion.getAsJsonArray("weak_against"))
            page.append("<div class=\"weak-block\"><div class=\"name\">").append(weak.getAsJsonObject().get("name").getAsString())
                    .append("</div><div class=\"per-bar\"><div style=\"width: ")
                    .append(weak.getAsJsonObject().get("score").getAsString()).append("%\"></div></div></div>");
        page.append("</div><div class=\"summoners\">");
        for (JsonElement spell : champion.getAsJsonArray("summoners"))
            page.append("<div class=\"left\" style=\"background: url(").append(spell.getAsJsonObject().get("image_url").getAsString())
                    .append(") 0 -").append(spell.getAsJsonObject().get("offset").getAsString()).append("px; height: 48px;\"></div>");
        for (JsonElement item : champion.getAsJsonArray("items"))
            page.append("<div class=\"left\"><img src=\"").append(item.getAsString()).append("\"></div>");
        page.append("</div><div class=\"mechanics\">");
        for (JsonElement mechanic : champion.getAsJsonArray("mechanics"))
            page.append("<div class=\"counter\">").append(mechanic.getAsString()).append("</div>");
        page.append("</div>");
        for (JsonElement tip : champion.getAsJsonArray("general_tips"))
            page.append("<span class=\"_tip\">").append(tip.getAsJsonObject().get("tip").getAsString()).append("</span>");
        return page.append("</body></html>").toString();
    }

    /** The champion whose name, with case and all but letters and digits left out, matches. */
    private JsonObject find(String anyForm) {
        for (JsonObject champion : champions)
            if (key(champion.get("champ_name").getAsString()).equals(key(anyForm)))
                return champion;
        return null;
    }

    private String key(String name) {
        return name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "");
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
