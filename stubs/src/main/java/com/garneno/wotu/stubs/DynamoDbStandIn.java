/*
 * Runs an in-memory DynamoDB JSON endpoint on a JDK HttpServer. handle reads the operation from
 * X-Amz-Target, runs it while holding this instance's lock, and turns DbException or any other
 * RuntimeException into a 400 with a __type. Items are stored per table under a string built from
 * their key attributes. Query and Scan go through read, which filters, orders and pages them with
 * predicates compiled by Expr.
 */
package com.garneno.wotu.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Amazon DynamoDB: answers the JSON calls (X-Amz-Target DynamoDB_20120810.*) that
 * 021's DynamoDBRepository makes through the AWS SDK (CreateTable, DescribeTable, PutItem,
 * GetItem, DeleteItem, BatchWriteItem, Query, Scan), keeping tables and items in memory. Query
 * and Scan evaluate key condition and filter expressions, page by Limit/ExclusiveStartKey and
 * return LastEvaluatedKey. Port: first argument (default 17020).
 */
public class DynamoDbStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();

    static class Table {
        ObjectNode description;
        String hashKey;
        String rangeKey;
        Map<String, ObjectNode> items = new LinkedHashMap<>();
    }

    private final Map<String, Table> tables = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 17020;
        DynamoDbStandIn db = new DynamoDbStandIn();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", db::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("dynamodb stand-in on " + port);
    }

    static class DbException extends RuntimeException {
        final String type;

        DbException(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        JsonNode out;
        try {
            String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
            JsonNode in = JSON.readTree(ex.getRequestBody());
            synchronized (this) {
                out = call(target == null ? "" : target.substring(target.indexOf('.') + 1), (ObjectNode) in);
            }
        } catch (DbException e) {
            status = 400;
            out = JSON.createObjectNode().put("__type", "com.amazonaws.dynamodb.v20120810#" + e.type).put("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            out = JSON.createObjectNode().put("__type", "com.amazon.coral.validate#ValidationException").put("message", String.valueOf(e));
        }
        byte[] body = JSON.writeValueAsBytes(out);
        ex.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.0");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JsonNode call(String op, ObjectNode in) {
        ObjectNode out = JSON.createObjectNode();
        switch (op) {
            case "CreateTable": {
                String name = in.path("TableName").asText();
                if (tables.containsKey(name)) {
                    throw new DbException("ResourceInUseException", "Table already exists: " + name);
                }
                Table t = new Table();
                for (JsonNode k : in.path("KeySchema")) {
                    if ("HASH".equals(k.path("KeyType").asText())) {
                        t.hashKey = k.path("AttributeName").asText();
                    } else {
                        t.rangeKey = k.path("AttributeName").asText();
                    }
                }
                // A new table is ACTIVE at once, while DynamoDB answers CreateTable with CREATING.
                t.description = JSON.createObjectNode().put("TableName", name).put("TableStatus", "ACTIVE").put("ItemCount", 0);
                t.description.set("KeySchema", in.path("KeySchema"));
                t.description.set("AttributeDefinitions", in.path("AttributeDefinitions"));
                tables.put(name, t);
                out.set("TableDescription", t.description);
                return out;
            }
            case "DescribeTable": {
                Table t = table(in.path("TableName").asText());
                // ItemCount is the live count here; DynamoDB refreshes it only about every six
                // hours.
                out.set("Table", t.description.put("ItemCount", t.items.size()));
                return out;
            }
            case "PutItem":
                // ConditionExpression and ReturnValues are ignored here, while DynamoDB applies
                // them.
                put(table(in.path("TableName").asText()), (ObjectNode) in.path("Item"));
                return out;
            case "GetItem": {
                ObjectNode item = table(in.path("TableName").asText()).items.get(key(in.path("Key")));
                if (item != null) {
                    out.set("Item", item);
                }
                return out;
            }
            case "DeleteItem":
                // ConditionExpression is ignored here too, unlike in DynamoDB.
                table(in.path("TableName").asText()).items.remove(key(in.path("Key")));
                return out;
            case "BatchWriteItem": {
                // No cap on the number of requests here, unlike DynamoDB's 25 per call, and
                // UnprocessedItems is always empty.
                Iterator<Map.Entry<String, JsonNode>> it = in.path("RequestItems").fields();
                while (it.hasNext()) {
                    Map.Entry<String, JsonNode> e = it.next();
                    Table t = table(e.getKey());
                    for (JsonNode req : e.getValue()) {
                        if (req.has("PutRequest")) {
                            put(t, (ObjectNode) req.path("PutRequest").path("Item"));
                        } else {
                            t.items.remove(key(req.path("DeleteRequest").path("Key")));
                        }
                    }
                }
                out.putObject("UnprocessedItems");
                return out;
            }
            case "Query":
            case "Scan":
                return read(in, "Query".equals(op));
            default:
                throw new DbException("UnknownOperationException", "Unsupported operation " + op);
        }
    }

    private Table table(String name) {
        Table t = tables.get(name);
        if (t == null) {
            throw new DbException("ResourceNotFoundException", "Requested resource not found: Table: " + name + " not found");
        }
        return t;
    }

    private void put(Table t, ObjectNode item) {
        // Only the presence of key attributes is checked; DynamoDB also rejects key values whose
        // type differs from AttributeDefinitions.
        if (!item.has(t.hashKey) || (t.rangeKey != null && !item.has(t.rangeKey))) {
            throw new DbException("ValidationException", "One of the required keys was not given a value");
        }
        t.items.put(key(keyOf(t, item)), item);
    }

    private ObjectNode keyOf(Table t, ObjectNode item) {
        ObjectNode k = JSON.createObjectNode();
        k.set(t.hashKey, item.get(t.hashKey));
        if (t.rangeKey != null) {
            k.set(t.rangeKey, item.get(t.rangeKey));
        }
        return k;
    }

    /** Key attributes sorted by name, so a key sent in any order finds the item. */
    private static String key(JsonNode key) {
        List<String> names = new ArrayList<>();
        key.fieldNames().forEachRemaining(names::add);
        names.sort(null);
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(n).append('=').append(key.get(n)).append(';');
        }
        return sb.toString();
    }

    private JsonNode read(ObjectNode in, boolean query) {
        Table t = table(in.path("TableName").asText());
        JsonNode values = in.path("ExpressionAttributeValues");
        JsonNode names = in.path("ExpressionAttributeNames");
        List<ObjectNode> items = new ArrayList<>();
        if (query) {
            // Any condition is accepted and tried on every item of the table, whereas DynamoDB
            // requires equality on the partition key and allows only key attributes.
            Predicate<ObjectNode> keyCond = new Expr(in.path("KeyConditionExpression").asText(), values, names).parse();
            t.items.values().stream().filter(keyCond).forEach(items::add);
            if (t.rangeKey != null) {
                items.sort(Comparator.comparing(i -> i.get(t.rangeKey), DynamoDbStandIn::compare));
            }
            if (!in.path("ScanIndexForward").asBoolean(true)) {
                java.util.Collections.reverse(items);
            }
        } else {
            // Scan returns items in insertion order, which DynamoDB does not promise.
            items.addAll(t.items.values());
        }
        int start = 0;
        if (in.has("ExclusiveStartKey")) {
            String startKey = key(in.get("ExclusiveStartKey"));
            while (start < items.size() && !key(keyOf(t, items.get(start))).equals(startKey)) {
                start++;
            }
            start++;
        }
        int limit = in.path("Limit").asInt(Integer.MAX_VALUE);
        int end = (int) Math.min(items.size(), (long) start + limit);
        Predicate<ObjectNode> filter = in.hasNonNull("FilterExpression")
                ? new Expr(in.get("FilterExpression").asText(), values, names).parse() : i -> true;
        ObjectNode out = JSON.createObjectNode();
        ArrayNode found = out.putArray("Items");
        for (int i = start; i < end; i++) {
            if (filter.test(items.get(i))) {
                found.add(items.get(i));
            }
        }
        out.put("Count", found.size()).put("ScannedCount", Math.max(0, end - start));
        if (end < items.size()) {
            out.set("LastEvaluatedKey", keyOf(t, items.get(end - 1)));
        }
        return out;
    }

    /** Orders two attribute values of one type: N by number, others by their text. */
    static int compare(JsonNode a, JsonNode b) {
        if (a == null || b == null || !a.fieldNames().next().equals(b.fieldNames().next())) {
            throw new DbException("ValidationException", "Cannot compare values of different types");
        }
        if (a.has("N")) {
            return new BigDecimal(a.get("N").asText()).compareTo(new BigDecimal(b.get("N").asText()));
        }
        // Strings are compared by Java text order and binaries by their base64 text, while
        // DynamoDB compares strings by UTF-8 bytes and binaries byte by byte.
        return a.elements().next().asText().compareTo(b.elements().next().asText());
    }

    /**
     * Condition expressions: comparisons (= <> < <= > >=), BETWEEN, IN, begins_with, contains,
     * attribute_exists, attribute_not_exists, AND, OR, NOT and parentheses.
     */
    static class Expr {
        private static final Pattern TOKEN = Pattern.compile("\\s*(<>|<=|>=|=|<|>|\\(|\\)|,|:[\\w]+|#[\\w]+|[\\w.]+)");
        private final List<String> tokens = new ArrayList<>();
        private final JsonNode values;
        private final JsonNode names;
        private int pos;

        Expr(String text, JsonNode values, JsonNode names) {
            this.values = values;
            this.names = names;
            Matcher m = TOKEN.matcher(text);
            int at = 0;
            while (at < text.trim().length() && m.find(at) && m.start() == at) {
                tokens.add(m.group(1));
                at = m.end();
            }
            if (text.substring(at).trim().length() > 0) {
                throw new DbException("ValidationException", "Invalid expression: " + text);
            }
        }

        Predicate<ObjectNode> parse() {
            Predicate<ObjectNode> p = or();
            if (pos != tokens.size()) {
                throw new DbException("ValidationException", "Unexpected token " + tokens.get(pos));
            }
            return p;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private String next() {
            if (pos >= tokens.size()) {
                throw new DbException("ValidationException", "Expression ends too early");
            }
            return tokens.get(pos++);
        }

        private void expect(String t) {
            if (!next().equalsIgnoreCase(t)) {
                throw new DbException("ValidationException", "Expected " + t);
            }
        }

        private Predicate<ObjectNode> or() {
            Predicate<ObjectNode> p = and();
            while (peek().equalsIgnoreCase("OR")) {
                next();
                p = p.or(and());
            }
            return p;
        }

        private Predicate<ObjectNode> and() {
            Predicate<ObjectNode> p = not();
            while (peek().equalsIgnoreCase("AND")) {
                next();
                p = p.and(not());
            }
            return p;
        }

        private Predicate<ObjectNode> not() {
            if (peek().equalsIgnoreCase("NOT")) {
                next();
                return not().negate();
            }
            if (peek().equals("(")) {
                next();
                Predicate<ObjectNode> p = or();
                expect(")");
                return p;
            }
            String fn = peek().toLowerCase();
            if (fn.equals("begins_with") || fn.equals("contains") || fn.startsWith("attribute_")) {
                next();
                expect("(");
                Function<ObjectNode, JsonNode> path = operand();
                Function<ObjectNode, JsonNode> arg = null;
                if (peek().equals(",")) {
                    next();
                    arg = operand();
                }
                expect(")");
                Function<ObjectNode, JsonNode> a = arg;
                switch (fn) {
                    case "attribute_exists": return i -> path.apply(i) != null;
                    case "attribute_not_exists": return i -> path.apply(i) == null;
                    case "begins_with": return i -> path.apply(i) != null && path.apply(i).elements().next().asText().startsWith(a.apply(i).elements().next().asText());
                    case "contains": return i -> path.apply(i) != null && path.apply(i).toString().contains(a.apply(i).elements().next().toString());
                    default: throw new DbException("ValidationException", "Unknown function " + fn);
                }
            }
            Function<ObjectNode, JsonNode> left = operand();
            String op = next().toUpperCase();
            if (op.equals("BETWEEN")) {
                Function<ObjectNode, JsonNode> low = operand();
                expect("AND");
                Function<ObjectNode, JsonNode> high = operand();
                return i -> left.apply(i) != null && compare(left.apply(i), low.apply(i)) >= 0 && compare(left.apply(i), high.apply(i)) <= 0;
            }
            if (op.equals("IN")) {
                expect("(");
                List<Function<ObjectNode, JsonNode>> list = new ArrayList<>();
                do {
                    list.add(operand());
                } while (next().equals(","));
                return i -> list.stream().anyMatch(f -> f.apply(i).equals(left.apply(i)));
            }
            Function<ObjectNode, JsonNode> right = operand();
            return i -> {
                JsonNode l = left.apply(i);
                JsonNode r = right.apply(i);
                if (l == null || r == null) {
                    return op.equals("<>") && l != r;
                }
                if (op.equals("=") || op.equals("<>")) {
                    return l.equals(r) == op.equals("=");
                }
                if (!l.fieldNames().next().equals(r.fieldNames().next())) {
                    return false;
                }
                int c = compare(l, r);
                return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
            };
        }

        private Function<ObjectNode, JsonNode> operand() {
            String t = next();
            if (t.startsWith(":")) {
                JsonNode v = values.get(t);
                if (v == null) {
                    throw new DbException("ValidationException", "Value " + t + " is not defined");
                }
                return i -> v;
            }
            String name = t.startsWith("#") ? names.path(t).asText(null) : t;
            if (name == null) {
                throw new DbException("ValidationException", "Name " + t + " is not defined");
            }
            return i -> i.get(name);
        }
    }
}
