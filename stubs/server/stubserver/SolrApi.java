/*
 * Part of the stand-in server (not the real search service): the Solr search endpoint
 * (AppConfig.searchUrl) behind the API gateway's Ocp-Apim-Subscription-Key header. Collections:
 *
 *   POST search/flightinfo?handler=edgetypeahead   JSON request API {query, filter[], sort, limit, offset, fields[]}
 *                                                  over FlightData's documents (one per flight and language)
 *   GET  search/products        shop products (DocType product) and their variants (DocType variant)
 *   GET  search/categories      the category tree, product counts computed from the products
 *   GET  search/destinations    shop destinations
 *   GET  search/freightproducts delivery products
 *
 * GET collections take Solr's parameters (q, fq repeated, sort, start, rows, fl, group.*, facet.*)
 * and the collection's defaults from solr/settings.json (default search fields, facets). Answers
 * are computed: filter, relevance or field sort, paging, [child] documents, grouping (grouped or
 * simple format, ngroups, truncate) and facet fields / facet queries with {!tag}/{!ex} exclusion.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SolrApi extends StubServer.Handler {

    private static final Pattern CHILD_TRANSFORMER = Pattern.compile("\\[child([^\\]]*)\\]");
    private static final Pattern LIMIT = Pattern.compile("limit=(\\d+)");

    private final StubServer server;

    SolrApi(StubServer server) {
        this.server = server;
    }

    /** The documents of one collection, with the child documents of each parent. */
    private static final class Index {
        final List<JsonObject> docs = new ArrayList<>();
        final Map<JsonObject, List<JsonObject>> children = new IdentityHashMap<>();
        /** A child as stored (without the fields it inherits from its parent for searching). */
        final Map<JsonObject, JsonObject> stored = new IdentityHashMap<>();

        List<JsonObject> children(JsonObject doc) {
            return children.getOrDefault(doc, List.of());
        }
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        JsonObject settings = server.data("solr/settings.json").getAsJsonObject();
        String key = exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key");
        if (key == null || !key.equals(settings.get("subscriptionKey").getAsString())) {
            JsonObject error = new JsonObject();
            error.addProperty("statusCode", 401);
            error.addProperty("message", key == null
                    ? "Access denied due to missing subscription key. Make sure to include subscription key when making requests to an API."
                    : "Access denied due to invalid subscription key. Make sure to provide a valid key for an active subscription.");
            StubServer.sendJson(exchange, 401, error);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String collection = path.substring(path.lastIndexOf('/') + 1);
        JsonObject config = settings.getAsJsonObject("collections").getAsJsonObject(collection);
        if (config == null || !path.contains("/search/")) {
            error(exchange, 404, "Unknown collection: " + collection);
            return;
        }
        Map<String, List<String>> params = params(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = StubServer.body(exchange);
            if (!body.isBlank()) {
                jsonRequest(JsonParser.parseString(body).getAsJsonObject(), params);
            }
        }
        List<String> defaultFields = new ArrayList<>();
        JsonObject handlers = config.getAsJsonObject("handlers");
        String handler = first(params, "handler", config.get("defaultHandler").getAsString());
        if (!handlers.has(handler)) {
            error(exchange, 400, "Unknown handler: " + handler);
            return;
        }
        JsonObject handlerConfig = handlers.getAsJsonObject(handler);
        handlerConfig.getAsJsonArray("defaultFields").forEach(e -> defaultFields.add(e.getAsString()));
        if (params.containsKey("qf")) {
            defaultFields.clear();
            // Solr weighs each field in qf by its ^boost. Here the boost is cut off, so every
            // default field counts the same in the score.
            for (String f : first(params, "qf", "").trim().split("\\s+")) {
                defaultFields.add(f.replaceAll("\\^.*$", ""));
            }
        }
        // The handler's defaults apply where the request does not set the parameter.
        if (handlerConfig.has("defaults")) {
            for (Map.Entry<String, JsonElement> e : handlerConfig.getAsJsonObject("defaults").entrySet()) {
                if (!params.containsKey(e.getKey())) {
                    List<String> values = new ArrayList<>();
                    if (e.getValue().isJsonArray()) {
                        e.getValue().getAsJsonArray().forEach(v -> values.add(v.getAsString()));
                    } else {
                        values.add(e.getValue().getAsString());
                    }
                    params.put(e.getKey(), values);
                }
            }
        }
        try {
            StubServer.sendJson(exchange, 200, search(index(collection), params, defaultFields,
                    handlerConfig.has("prefixTerms") && handlerConfig.get("prefixTerms").getAsBoolean()));
        } catch (SolrQuery.SyntaxError | NumberFormatException e) {
            error(exchange, 400, e.getMessage());
        }
    }

    /** Solr's JSON request API mapped onto the classic parameters. */
    private static void jsonRequest(JsonObject body, Map<String, List<String>> params) {
        // Only query, limit, offset, sort, filter and fields are read from the body. Solr's JSON
        // request API also takes a params block and a facet block, and this stub ignores both.
        if (body.has("query") && !body.get("query").isJsonNull()) {
            params.put("q", List.of(body.get("query").getAsString()));
        }
        if (body.has("limit") && !body.get("limit").isJsonNull()) {
            params.put("rows", List.of(body.get("limit").getAsString()));
        }
        if (body.has("offset") && !body.get("offset").isJsonNull()) {
            params.put("start", List.of(body.get("offset").getAsString()));
        }
        if (body.has("sort") && !body.get("sort").isJsonNull()) {
            params.put("sort", List.of(body.get("sort").getAsString()));
        }
        if (body.has("filter") && body.get("filter").isJsonArray()) {
            List<String> fq = new ArrayList<>(params.getOrDefault("fq", List.of()));
            body.getAsJsonArray("filter").forEach(e -> fq.add(e.getAsString()));
            params.put("fq", fq);
        } else if (body.has("filter") && body.get("filter").isJsonPrimitive()) {
            params.put("fq", List.of(body.get("filter").getAsString()));
        }
        if (body.has("fields") && body.get("fields").isJsonArray()) {
            List<String> fl = new ArrayList<>();
            body.getAsJsonArray("fields").forEach(e -> fl.add(e.getAsString()));
            params.put("fl", List.of(String.join(",", fl)));
        }
    }

    private Index index(String collection) {
        Index index = new Index();
        switch (collection) {
            case "flightinfo":
                index.docs.addAll(FlightData.of(server).documents());
                break;
            case "products":
                indexProducts(index);
                break;
            case "categories":
                index.docs.addAll(SolrCatalog.categories(server));
                break;
            default:
                for (JsonElement e : server.data("shop/" + collection + ".json").getAsJsonArray()) {
                    index.docs.add(e.getAsJsonObject());
                }
        }
        return index;
    }

    /** Products and their variants as separate documents; a variant is searched with its product's fields. */
    private void indexProducts(Index index) {
        for (JsonObject product : SolrCatalog.products(server)) {
            JsonObject parent = product.deepCopy();
            parent.remove("_childDocuments_");
            List<JsonObject> variants = new ArrayList<>();
            for (JsonElement e : SolrCatalog.variants(product)) {
                JsonObject variant = e.getAsJsonObject().deepCopy();
                variant.addProperty("DocType", "variant");
                JsonObject searchable = variant.deepCopy();
                for (Map.Entry<String, JsonElement> f : parent.entrySet()) {
                    if (!searchable.has(f.getKey())) {
                        searchable.add(f.getKey(), f.getValue());
                    }
                }
                searchable.addProperty("DocType", "variant");
                index.stored.put(searchable, variant);
                variants.add(searchable);
                index.docs.add(searchable);
            }
            index.children.put(parent, variants);
            index.docs.add(parent);
        }
    }

    private JsonObject search(Index index, Map<String, List<String>> params, List<String> defaultFields, boolean prefixTerms) {
        String q = first(params, "q", "*:*");
        SolrQuery query = SolrQuery.parse(q.isBlank() ? "*:*" : q, defaultFields, index::children, prefixTerms);
        List<SolrQuery> filters = new ArrayList<>();
        for (String fq : params.getOrDefault("fq", List.of())) {
            filters.add(SolrQuery.parse(fq, defaultFields, index::children));
        }
        Map<JsonObject, Double> scores = new IdentityHashMap<>();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject doc : index.docs) {
            double score = query.node.score(doc);
            if (score > 0 && filters.stream().allMatch(f -> f.matches(doc))) {
                scores.put(doc, score);
                hits.add(doc);
            }
        }
        hits.sort(comparator(first(params, "sort", ""), scores));
        int start = Integer.parseInt(first(params, "start", "0"));
        int rows = Integer.parseInt(first(params, "rows", "10"));
        String fl = first(params, "fl", "*");

        JsonObject answer = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("status", 0);
        // QTime is always 0 here, where Solr reports how many milliseconds the request took.
        header.addProperty("QTime", 0);
        answer.add("responseHeader", header);

        boolean grouped = Boolean.parseBoolean(first(params, "group", "false"));
        List<JsonObject> facetBase = hits;
        if (grouped) {
            String groupField = first(params, "group.field", null);
            if (groupField == null) {
                throw new SolrQuery.SyntaxError("Specify at least one field, function or query to group by.");
            }
            int limit = Integer.parseInt(first(params, "group.limit", "1"));
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            for (JsonObject doc : hits) {
                List<JsonElement> values = SolrQuery.values(doc, groupField);
                groups.computeIfAbsent(values.isEmpty() ? null : SolrQuery.text(values.get(0)), k -> new ArrayList<>()).add(doc);
            }
            JsonObject field = new JsonObject();
            field.addProperty("matches", hits.size());
            if (Boolean.parseBoolean(first(params, "group.ngroups", "false"))) {
                field.addProperty("ngroups", groups.size());
            }
            List<Map.Entry<String, List<JsonObject>>> entries = new ArrayList<>(groups.entrySet());
            if ("simple".equals(first(params, "group.format", "grouped"))) {
                List<JsonObject> flat = new ArrayList<>();
                for (Map.Entry<String, List<JsonObject>> g : entries) {
                    flat.addAll(g.getValue().subList(0, Math.min(limit, g.getValue().size())));
                }
                field.add("doclist", docList(index, flat, flat.size(), start, rows, fl));
            } else {
                JsonArray groupList = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> g : entries.subList(Math.min(start, entries.size()), Math.min(start + rows, entries.size()))) {
                    JsonObject group = new JsonObject();
                    group.addProperty("groupValue", g.getKey());
                    // group.offset and group.sort are not read. Each group lists its first
                    // group.limit hits in the main sort order, while Solr starts at group.offset
                    // and orders the group by group.sort.
                    group.add("doclist", docList(index, g.getValue(), g.getValue().size(), 0, limit, fl));
                    groupList.add(group);
                }
                field.add("groups", groupList);
            }
            JsonObject groupedObject = new JsonObject();
            groupedObject.add(groupField, field);
            answer.add("grouped", groupedObject);
            if (Boolean.parseBoolean(first(params, "group.truncate", "false"))) {
                facetBase = truncate(hits, groupField);
            }
        } else {
            answer.add("response", docList(index, hits, hits.size(), start, rows, fl));
        }
        if (Boolean.parseBoolean(first(params, "facet", "false"))) {
            answer.add("facet_counts", facets(index, params, query, filters, facetBase != hits, first(params, "group.field", null),
                    facetBase, scores, defaultFields));
        }
        return answer;
    }

    /** The first document of each group (hits are already in order). */
    private static List<JsonObject> truncate(List<JsonObject> hits, String groupField) {
        Set<String> seen = new HashSet<>();
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject doc : hits) {
            List<JsonElement> values = SolrQuery.values(doc, groupField);
            if (seen.add(values.isEmpty() ? null : SolrQuery.text(values.get(0)))) {
                top.add(doc);
            }
        }
        return top;
    }

    /**
     * facet.field and facet.query counts. A facet with {!ex=tag} is counted over the hits of the
     * query without the filters carrying that tag (multi-select facets).
     */
    private JsonObject facets(Index index, Map<String, List<String>> params, SolrQuery query, List<SolrQuery> filters,
                              boolean truncated, String groupField, List<JsonObject> hits, Map<JsonObject, Double> scores,
                              List<String> defaultFields) {
        int minCount = Integer.parseInt(first(params, "facet.mincount", "0"));
        int limit = Integer.parseInt(first(params, "facet.limit", "100"));
        JsonObject counts = new JsonObject();
        JsonObject queries = new JsonObject();
        for (String fq : params.getOrDefault("facet.query", List.of())) {
            SolrQuery facet = SolrQuery.parse(fq, defaultFields, index::children);
            String key = facet.localParams.getOrDefault("key", fq);
            int n = 0;
            for (JsonObject doc : base(index, query, filters, facet, truncated, groupField, hits, scores)) {
                if (facet.matches(doc)) {
                    n++;
                }
            }
            queries.addProperty(key, n);
        }
        JsonObject fields = new JsonObject();
        for (String ff : params.getOrDefault("facet.field", List.of())) {
            SolrQuery facet = SolrQuery.parse(ff + ":*", defaultFields, index::children);
            String field = ff.replaceFirst("^\\{![^}]*\\}", "");
            String key = facet.localParams.getOrDefault("key", field);
            Map<String, Integer> buckets = new HashMap<>();
            for (JsonObject doc : base(index, query, filters, facet, truncated, groupField, hits, scores)) {
                Set<String> once = new HashSet<>();
                for (JsonElement v : SolrQuery.values(doc, field)) {
                    if (once.add(SolrQuery.text(v))) {
                        buckets.merge(SolrQuery.text(v), 1, Integer::sum);
                    }
                }
            }
            if (minCount == 0) {
                // Terms of the whole collection show with 0.
                for (JsonObject doc : index.docs) {
                    for (JsonElement v : SolrQuery.values(doc, field)) {
                        buckets.putIfAbsent(SolrQuery.text(v), 0);
                    }
                }
            }
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(buckets.entrySet());
            // facet.sort is not read, so buckets are always ordered by count, with ties broken by
            // term. This holds even with a negative facet.limit, where Solr's default switches to
            // index order.
            sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> b : sorted.subList(0, limit < 0 ? sorted.size() : Math.min(limit, sorted.size()))) {
                if (b.getValue() >= minCount) {
                    list.add(b.getKey());
                    list.add(b.getValue());
                }
            }
            fields.add(key, list);
        }
        counts.add("facet_queries", queries);
        counts.add("facet_fields", fields);
        // facet.range, facet.interval and facet.heatmap are never computed, so these sections are
        // always empty. Solr fills them when those parameters are given.
        counts.add("facet_ranges", new JsonObject());
        counts.add("facet_intervals", new JsonObject());
        counts.add("facet_heatmaps", new JsonObject());
        return counts;
    }

    /** The documents a facet counts: the hits, or with {!ex=...} the hits without the excluded filters. */
    private static List<JsonObject> base(Index index, SolrQuery query, List<SolrQuery> filters, SolrQuery facet,
                                         boolean truncated, String groupField, List<JsonObject> hits, Map<JsonObject, Double> scores) {
        String ex = facet.localParams.get("ex");
        if (ex == null) {
            return hits;
        }
        Set<String> excluded = new HashSet<>(List.of(ex.split(",")));
        List<JsonObject> docs = new ArrayList<>();
        for (JsonObject doc : index.docs) {
            if (query.matches(doc) && filters.stream().allMatch(f -> excluded.contains(f.localParams.get("tag")) || f.matches(doc))) {
                docs.add(doc);
            }
        }
        if (truncated) {
            Map<JsonObject, Double> s = new IdentityHashMap<>(scores);
            docs.forEach(d -> s.putIfAbsent(d, query.node.score(d)));
            docs.sort(comparator("", s));
            return truncate(docs, groupField);
        }
        return docs;
    }

    private JsonObject docList(Index index, List<JsonObject> docs, int numFound, int start, int rows, String fl) {
        JsonObject list = new JsonObject();
        list.addProperty("numFound", numFound);
        list.addProperty("start", start);
        JsonArray out = new JsonArray();
        for (JsonObject doc : docs.subList(Math.min(start, docs.size()), Math.min(start + Math.max(rows, 0), docs.size()))) {
            out.add(fields(index, doc, fl));
        }
        list.add("docs", out);
        return list;
    }

    /** The fields fl names ("*" all), and [child limit=n] adds the child documents as stored. */
    private JsonObject fields(Index index, JsonObject doc, String fl) {
        Matcher child = CHILD_TRANSFORMER.matcher(fl);
        String plain = CHILD_TRANSFORMER.matcher(fl).replaceAll("");
        List<String> names = new ArrayList<>();
        for (String name : plain.split("[,\\s]+")) {
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        // Only stored fields are copied, so fl=score gives no score field here. Solr adds the
        // relevance as a pseudo-field.
        JsonObject source = index.stored.getOrDefault(doc, doc);
        JsonObject out;
        if (names.isEmpty() || names.contains("*")) {
            out = source.deepCopy();
        } else {
            out = new JsonObject();
            for (String name : names) {
                if (source.has(name)) {
                    out.add(name, source.get(name));
                }
            }
        }
        if (child.find()) {
            Matcher limit = LIMIT.matcher(child.group(1));
            int max = limit.find() ? Integer.parseInt(limit.group(1)) : 10;
            JsonArray children = new JsonArray();
            for (JsonObject c : index.children(doc).subList(0, Math.min(max, index.children(doc).size()))) {
                children.add(index.stored.getOrDefault(c, c).deepCopy());
            }
            out.add("_childDocuments_", children);
        }
        return out;
    }

    /** "field asc, other desc," (a trailing comma is allowed); "score" is the relevance; none = relevance. */
    private static Comparator<JsonObject> comparator(String sort, Map<JsonObject, Double> scores) {
        Comparator<JsonObject> result = null;
        for (String part : sort.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            boolean desc = words.length > 1 && words[1].equalsIgnoreCase("desc");
            String field = words[0];
            Comparator<JsonObject> c;
            if (field.equals("score")) {
                Comparator<JsonObject> byScore = Comparator.comparingDouble(d -> scores.getOrDefault(d, 0d));
                c = desc ? byScore.reversed() : byScore;
            } else {
                c = (a, b) -> compareField(a, b, field, desc);
            }
            result = result == null ? c : result.thenComparing(c);
        }
        if (result == null) {
            Comparator<JsonObject> byScore = Comparator.comparingDouble(d -> scores.getOrDefault(d, 0d));
            return byScore.reversed();
        }
        return result;
    }

    /** Numbers by value, other values as text (ISO times sort as text); missing values last. */
    private static int compareField(JsonObject a, JsonObject b, String field, boolean desc) {
        List<JsonElement> va = SolrQuery.values(a, field);
        List<JsonElement> vb = SolrQuery.values(b, field);
        if (va.isEmpty() || vb.isEmpty()) {
            return va.isEmpty() == vb.isEmpty() ? 0 : va.isEmpty() ? 1 : -1;
        }
        String ta = SolrQuery.text(va.get(0));
        String tb = SolrQuery.text(vb.get(0));
        Double na = SolrQuery.number(ta);
        Double nb = SolrQuery.number(tb);
        // Text is compared ignoring case. Solr sorts a string field by its exact value, so "b"
        // comes after "Z" there but before it here.
        int c = na != null && nb != null ? Double.compare(na, nb) : ta.toLowerCase(Locale.ROOT).compareTo(tb.toLowerCase(Locale.ROOT));
        return desc ? -c : c;
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), k -> new ArrayList<>())
                            .add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static String first(Map<String, List<String>> params, String name, String fallback) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? fallback : values.get(0);
    }

    /** Solr's error body: {"responseHeader": {...}, "error": {"msg": ..., "code": ...}}. */
    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject header = new JsonObject();
        header.addProperty("status", code);
        header.addProperty("QTime", 0);
        answer.add("responseHeader", header);
        JsonObject error = new JsonObject();
        error.addProperty("msg", message);
        error.addProperty("code", code);
        answer.add("error", error);
        StubServer.sendJson(exchange, code, answer);
    }
}
