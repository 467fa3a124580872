/*
 * Stand-in for the SyriLix server, which can't be had: a small working replacement written from
 * MusicNetLoader's requests and parsers. It serves, on 127.0.0.1, the path /SyriLix/servlet/SyriLix:
 *   action=103                        the current build number, as text
 *   action=104&cityid=N&version=V     int 1 and city N's data file when V is not the file's data
 *                                     version, else int 0
 *   action=105&cityid=N               city N's map file
 *   action=101&cityid=N&type=T&c=K&x=LON&y=LAT
 *                                     int count, then for each shop of city N in category T whose
 *                                     name holds the keyword K (UTF-16 bytes, percent-encoded): int
 *                                     id and double distance in metres from (LON, LAT)
 * Answers have Content-Type Example-SyriLix; a city it has no files for is 404.
 * Settings: --port (9005), --build (5) and --data, the folder of N.dat and map_N.dat files
 * (stubs/server).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Binds an HttpServer to the loopback address and hands every request on its one context to
 * answer, which splits the raw query into a map and builds the body for the chosen action. A
 * missing or unparsable parameter surfaces as a runtime exception and is sent back as 400 with its
 * message, while a city without its N.dat or map_N.dat file raises NoCity and becomes 404. Actions
 * 104 and 101 reread the city file through CityFile on every request, skipping the fields they
 * don't use. search gathers its hits in a separate buffer first, so that their count can be
 * written ahead of them.
 */
public final class SyriLixServer {
    private final File data;
    private final int build;
    private final HttpServer http;

    public SyriLixServer(int port, int build, File data) throws IOException {
        this.data = data;
        this.build = build;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/SyriLix/servlet/SyriLix", this::answer);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 9005;
        int build = 5;
        File data = new File("stubs/server");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--build")) {
                build = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--data")) {
                data = new File(args[i + 1]);
            } else {
                throw new IllegalArgumentException("unknown setting " + args[i]);
            }
        }
        SyriLixServer server = new SyriLixServer(port, build, data);
        System.out.println("SyriLix stand-in server on 127.0.0.1:" + server.port() + ", build " + build
                + ", data " + data);
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String action = query.get("action");
            byte[] body;
            if ("103".equals(action)) {
                body = String.valueOf(build).getBytes("US-ASCII");
            } else if ("104".equals(action)) {
                body = dataUpdate(city(query), query.get("version"));
            } else if ("105".equals(action)) {
                body = Files.readAllBytes(cityFile("map_", city(query)).toPath());
            } else if ("101".equals(action)) {
                body = search(city(query), Integer.parseInt(query.get("type")), keyword(query.get("c")),
                        Double.parseDouble(query.get("x")), Double.parseDouble(query.get("y")));
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            send(exchange, 200, body);
        } catch (NoCity e) {
            send(exchange, 404, e.getMessage().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            send(exchange, 400, String.valueOf(e.getMessage()).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "Example-SyriLix");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return query;
    }

    /** The keyword as MusicNetLoader sends it: its UTF-16 bytes, percent-encoded. */
    static String keyword(String encoded) {
        try {
            byte[] utf16 = URLDecoder.decode(encoded == null ? "" : encoded, "ISO-8859-1").getBytes("ISO-8859-1");
            return new String(utf16, "UTF-16BE");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int city(Map<String, String> query) {
        return Integer.parseInt(query.get("cityid"));
    }

    private File cityFile(String prefix, int city) throws NoCity {
        File file = new File(data, prefix + city + ".dat");
        if (!file.isFile()) {
            throw new NoCity("no data for city " + city);
        }
        return file;
    }

    private byte[] dataUpdate(int city, String version) throws IOException, NoCity {
        File file = cityFile("", city);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream answer = new DataOutputStream(out);
        if (new CityFile(file).version.equals(version)) {
            answer.writeInt(0);
        } else {
            answer.writeInt(1);
            answer.write(Files.readAllBytes(file.toPath()));
        }
        return out.toByteArray();
    }

    private byte[] search(int city, int type, String keyword, double longitude, double latitude)
            throws IOException, NoCity {
        CityFile shops = new CityFile(cityFile("", city));
        ByteArrayOutputStream found = new ByteArrayOutputStream();
        DataOutputStream hits = new DataOutputStream(found);
        int count = 0;
        for (int i = 0; i < shops.ids.length; i++) {
            if (shops.categories[i] == type && shops.names[i].contains(keyword)) {
                hits.writeInt(shops.ids[i]);
                hits.writeDouble(metres(longitude, latitude, shops.longitudes[i], shops.latitudes[i]));
                count++;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream answer = new DataOutputStream(out);
        answer.writeInt(count);
        answer.write(found.toByteArray());
        return out.toByteArray();
    }

    /** Great-circle distance on a sphere of the earth's mean radius. */
    static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A city data file, in the layout MusicNetLoader.readCityRecords reads. */
    static final class CityFile {
        final String version;
        final int[] ids;
        final String[] names;
        final int[] categories;
        final double[] longitudes;
        final double[] latitudes;

        CityFile(File file) throws IOException {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readLong();
                for (int i = 0; i < 4; i++) {
                    in.readDouble();
                }
                in.readUTF();
                version = in.readUTF();
                int count = in.readInt();
                ids = new int[count];
                names = new String[count];
                categories = new int[count];
                longitudes = new double[count];
                latitudes = new double[count];
                for (int i = 0; i < count; i++) {
                    ids[i] = in.readInt();
                    names[i] = in.readUTF();
                    for (int skipped = 0; skipped < 6; skipped++) {
                        in.readUTF();
                    }
                    longitudes[i] = in.readDouble();
                    latitudes[i] = in.readDouble();
                    in.readInt();
                    categories[i] = in.readInt();
                }
            } finally {
                in.close();
            }
        }
    }

    private static final class NoCity extends Exception {
        NoCity(String message) {
            super(message);
        }
    }
}
