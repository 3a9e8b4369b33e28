// Stands in for the CRM servers behind the CRM beans (SalesforceLeadOperation,
// SalesforceContactOperation, SugarCRMOperation): Salesforce REST sObjects
// (.../sobjects/<Lead|Contact>[/<id>]: POST, GET, PATCH, DELETE) and SugarCRM REST v10 modules
// (/rest/v10/<Module>[/<id>]: POST, GET, PUT, DELETE). Records are kept in memory. The CRM accounts
// (users) it knows are the ones given at start; a record assigned to another one (OwnerId /
// assigned_user_id) is refused in Salesforce's error shape with errorCode UNKNOWN_ACCOUNT, which
// GlobalUtils.getCRMExportFailedReason reads.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CrmStandIn {

    private final Set<String> accounts = new HashSet<>();
    /** object type (Lead, Contact, Contacts...) -> id -> record */
    private final Map<String, Map<String, Map<String, Object>>> records = new HashMap<>();

    /** args: port, then the known CRM accounts. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        start(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        System.out.println("CrmStandIn listening; set crm.url=http://localhost:" + port);
    }

    /** Port 0 picks a free port (server.getAddress().getPort()). */
    public static HttpServer start(int port, String... knownAccounts) throws IOException {
        CrmStandIn standIn = new CrmStandIn();
        standIn.accounts.addAll(Arrays.asList(knownAccounts));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    @SuppressWarnings("unchecked")
    private synchronized void handle(HttpExchange ex) throws IOException {
        List<String> path = new ArrayList<>(Arrays.asList(ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/")));
        int at = Math.max(path.indexOf("sobjects"), path.indexOf("v10"));
        boolean sugar = path.indexOf("v10") >= 0;
        String method = ex.getRequestMethod();
        String body = new String(StandInJson.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        if (at < 0 || path.size() < at + 2 || path.size() > at + 3) {
            error(ex, 404, "NOT_FOUND", "The requested resource does not exist");
            return;
        }
        Map<String, Map<String, Object>> type = records.computeIfAbsent(path.get(at + 1), k -> new LinkedHashMap<>());
        String id = path.size() == at + 3 ? path.get(at + 2) : null;
        Map<String, Object> fields = body.trim().isEmpty() ? new LinkedHashMap<>() : (Map<String, Object>) StandInJson.parse(body);
        Object owner = fields.containsKey("OwnerId") ? fields.get("OwnerId") : fields.get("assigned_user_id");
        if (owner != null && !accounts.contains(owner)) {
            error(ex, 400, "UNKNOWN_ACCOUNT", "Unknown account: " + owner);
            return;
        }
        if (id == null && method.equals("POST")) {
            id = (sugar ? "" : path.get(at + 1).substring(0, 1) + "0") + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            fields.put("id", id);
            type.put(id, fields);
            reply(ex, sugar ? 200 : 201, sugar ? StandInJson.write(fields) : "{\"id\":" + StandInJson.quote(id) + ",\"success\":true,\"errors\":[]}");
            return;
        }
        Map<String, Object> record = id == null ? null : type.get(id);
        if (record == null) {
            error(ex, 404, "NOT_FOUND", "The requested resource does not exist");
        } else if (method.equals("GET")) {
            // A read returns only the stored fields plus a lowercase id, unlike Salesforce, which
            // adds an attributes object and names the key Id.
            reply(ex, 200, StandInJson.write(record));
        } else if (method.equals(sugar ? "PUT" : "PATCH")) {
            record.putAll(fields);
            record.put("id", id);
            if (sugar) {
                reply(ex, 200, StandInJson.write(record));
            } else {
                ex.sendResponseHeaders(204, -1);
                ex.close();
            }
        } else if (method.equals("DELETE")) {
            type.remove(id);
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else {
            error(ex, 405, "METHOD_NOT_ALLOWED", "HTTP Method '" + method + "' not allowed");
        }
    }

    private static void error(HttpExchange ex, int status, String errorCode, String message) throws IOException {
        reply(ex, status, "[{\"message\":" + StandInJson.quote(message) + ",\"errorCode\":" + StandInJson.quote(errorCode) + "}]");
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        StandInJson.reply(ex, status, "application/json;charset=UTF-8", json);
    }
}
