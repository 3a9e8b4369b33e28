// Stands in for an Elasticsearch server (7.x REST API): the calls ElasticSearchServiceImpl makes
// (POST /_bulk with index/delete actions, DELETE /<index>) plus GET /<index>/_doc/<id> and
// GET /<index>/_count to read back what was indexed. Documents are kept in memory.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SearchIndexStandIn {

    /** index name -> (document id -> source JSON) */
    private final Map<String, Map<String, String>> indexes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
        start(port);
        System.out.println("SearchIndexStandIn listening on http://localhost:" + port);
    }

    /** Port 0 picks a free port (server.getAddress().getPort()). */
    public static HttpServer start(int port) throws IOException {
        SearchIndexStandIn standIn = new SearchIndexStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String method = ex.getRequestMethod();
        String body = new String(StandInJson.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (method.equals("POST") && path.length == 1 && path[0].equals("_bulk")) {
            bulk(ex, body);
        } else if (method.equals("DELETE") && path.length == 1 && !path[0].isEmpty()) {
            if (indexes.remove(path[0]) == null) {
                reply(ex, 404, "{\"error\":{\"type\":\"index_not_found_exception\",\"index\":" + StandInJson.quote(path[0]) + "},\"status\":404}");
            } else {
                reply(ex, 200, "{\"acknowledged\":true}");
            }
        } else if (method.equals("GET") && path.length == 2 && path[1].equals("_count")) {
            Map<String, String> docs = indexes.get(path[0]);
            if (docs == null) {
                reply(ex, 404, "{\"error\":{\"type\":\"index_not_found_exception\"},\"status\":404}");
            } else {
                reply(ex, 200, "{\"count\":" + docs.size() + "}");
            }
        } else if (method.equals("GET") && path.length == 3 && path[1].equals("_doc")) {
            String source = indexes.getOrDefault(path[0], new LinkedHashMap<>()).get(path[2]);
            String head = "{\"_index\":" + StandInJson.quote(path[0]) + ",\"_id\":" + StandInJson.quote(path[2]);
            reply(ex, source == null ? 404 : 200, source == null ? head + ",\"found\":false}" : head + ",\"found\":true,\"_source\":" + source + "}");
        } else {
            reply(ex, 400, "{\"error\":{\"type\":\"illegal_argument_exception\",\"reason\":\"unsupported " + method + " " + ex.getRequestURI() + "\"},\"status\":400}");
        }
    }

    /** NDJSON: an action line, followed by a source line for index actions. */
    @SuppressWarnings("unchecked")
    private void bulk(HttpExchange ex, String body) throws IOException {
        List<String> items = new ArrayList<>();
        boolean errors = false;
        String[] lines = body.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().isEmpty()) {
                continue;
            }
            Map<String, Object> action = (Map<String, Object>) StandInJson.parse(lines[i]);
            String type = action.keySet().iterator().next();
            Map<String, Object> meta = (Map<String, Object>) action.get(type);
            String index = (String) meta.get("_index");
            String id = (String) meta.get("_id");
            int status;
            if (type.equals("index")) {
                indexes.computeIfAbsent(index, k -> new ConcurrentHashMap<>()).put(id, lines[++i]);
                status = 201;
            } else if (type.equals("delete")) {
                Map<String, String> docs = indexes.get(index);
                status = docs != null && docs.remove(id) != null ? 200 : 404;
            } else {
                status = 400;
                errors = true;
            }
            items.add("{" + StandInJson.quote(type) + ":{\"_index\":" + StandInJson.quote(index) + ",\"_id\":" + StandInJson.quote(id) + ",\"status\":" + status + "}}");
        }
        reply(ex, 200, "{\"took\":1,\"errors\":" + errors + ",\"items\":[" + String.join(",", items) + "]}");
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        StandInJson.reply(ex, status, "application/json; charset=UTF-8", json);
    }
}
