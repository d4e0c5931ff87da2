// Stands in for the two menu sites that can't be had here, the Amica menu JSON service and the
// Louhi restaurant page. It listens on this machine and is reached as the JVM's HTTP proxy
// (http.proxyHost and http.proxyPort), so the app's URLs stay as they are, and it builds this
// week's menus from a data file, menus.txt beside this file.
package menuserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;

public class MenuServer {
    private static final String[] WEEKDAYS = {"Maanantai", "Tiistai", "Keskiviikko", "Torstai", "Perjantai"};

    /** Each row: restaurant, language, weekday (1 is Monday), price, dishes. */
    private final List<String[]> rows = new ArrayList<String[]>();
    private final HttpServer server;

    /** Reads the data file and starts listening on a free port of this machine. */
    public MenuServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Points the JVM's standard proxy settings at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String site = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String type = "application/json";
        String body;
        if (site.equals("www.amica.fi/modules/json/json/Index")) {
            body = amica(parameter(query, "costNumber"), parameter(query, "language"));
        } else if (site.equals("mehtimakiravintolat.fi/ravintola-louhi/")) {
            type = "text/html";
            body = louhi();
        } else {
            status = 404;
            type = "text/plain";
            body = "No such page: " + site;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private List<String[]> rows(String restaurant, String language, int weekday) {
        List<String[]> found = new ArrayList<String[]>();
        for (String[] row : rows) {
            if (row[0].equals(restaurant) && row[1].equals(language) && row[2].equals(Integer.toString(weekday))) {
                found.add(row);
            }
        }
        return found;
    }

    /** Every day of this week in Helsinki, Monday first, with that day's set menus. */
    private String amica(String costNumber, String language) {
        LocalDate monday = LocalDate.now(ZoneId.of("Europe/Helsinki")).with(DayOfWeek.MONDAY);
        JsonArrayBuilder days = Json.createArrayBuilder();
        for (int weekday = 1; weekday <= 7; weekday++) {
            JsonArrayBuilder setMenus = Json.createArrayBuilder();
            for (String[] row : rows(costNumber, language, weekday)) {
                JsonObjectBuilder setMenu = Json.createObjectBuilder();
                if (row[3].isEmpty()) {
                    setMenu.addNull("Price");
                } else {
                    setMenu.add("Price", row[3]);
                }
                JsonArrayBuilder components = Json.createArrayBuilder();
                for (String component : row[4].split(";")) {
                    components.add(component);
                }
                setMenus.add(setMenu.add("Components", components));
            }
            days.add(Json.createObjectBuilder()
                    .add("Date", monday.plusDays(weekday - 1) + "T00:00:00")
                    .add("SetMenus", setMenus));
        }
        return Json.createObjectBuilder().add("MenusForDays", days).build().toString();
    }

    /** This week, Monday to Friday: each dish with its prices, each price followed by €. */
    private String louhi() {
        StringBuilder page = new StringBuilder("<html><body><h1>Ravintola Louhi</h1><h2>VIIKKO ")
                .append(LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)).append("</h2>");
        for (int weekday = 1; weekday <= 5; weekday++) {
            page.append("<h3>").append(WEEKDAYS[weekday - 1]).append("</h3>");
            for (String[] row : rows("louhi", "fi", weekday)) {
                page.append("<p>").append(row[4]);
                for (String price : row[3].split(" ")) {
                    page.append(price.equals("op.") ? " op." : " " + price + " €");
                }
                page.append("</p>");
            }
        }
        return page.append("<p>KOKO VIIKON LOUNAS</p></body></html>").toString();
    }
}
