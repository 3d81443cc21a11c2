// Stands in for the archive's catalogue, an Elasticsearch 1.x node (outside server; the node of the served
// org.elasticsearch:elasticsearch 1.7.6 does not start on Java 17, later nodes refuse the 1.x filters the archive
// client sends). A localhost HTTP server answering what the client (nl.ixvodex.archive.client.ElasticSearchClient,
// over Jest) asks: GET <url>/_cluster/health and POST <url>/<index>/<type>/_search with a "post_filter" of and/or,
// term, terms, range and nested filters, a "size" and optional "fields". The documents are JSON files
// <folder>/<index>/<type>/<id>.json (the metadata records as the archive indexes them), read at each search.
// Arguments: <documents folder> [port]; the catalogue URL to put in Archives.xml (elasticSearchUrl) is printed.
package nl.ixvodex.archive.catalogueserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ArchiveCatalogueServer {
	private final File folder;

	private ArchiveCatalogueServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("Usage: ArchiveCatalogueServer <documents folder> [port]");
			System.exit(1);
		}
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Catalogue at http://localhost:" + server.getAddress().getPort() + "/elasticsearch");
	}

	/** Starts the catalogue on localhost (port 0: a free port) over the documents of the folder. */
	public static HttpServer start(File folder, int port) throws IOException {
		ArchiveCatalogueServer catalogue = new ArchiveCatalogueServer(folder);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", catalogue::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject answer;
		int status = 200;
		if (path.length >= 2 && path[path.length - 2].equals("_cluster") && path[path.length - 1].equals("health")) {
			answer = new JsonObject();
			answer.addProperty("cluster_name", "archive");
			answer.addProperty("status", "green");
		} else if (path.length >= 3 && path[path.length - 1].equals("_search")) {
			answer = search(path[path.length - 3], path[path.length - 2], body.isBlank() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject());
		} else {
			answer = new JsonObject();
			answer.addProperty("error", "no handler for " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
			status = 400;
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JsonObject search(String index, String type, JsonObject request) throws IOException {
		JsonElement filter = request.get("post_filter");
		int size = request.has("size") ? request.get("size").getAsInt() : 10;
		JsonArray hits = new JsonArray();
		int total = 0;
		File[] files = new File(folder, index + File.separator + type).listFiles((dir, name) -> name.endsWith(".json"));
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File file : files) {
				JsonObject source = new JsonParser().parse(Files.readString(file.toPath())).getAsJsonObject();
				if (filter != null && !matches(filter.getAsJsonObject(), source))
					continue;
				if (total++ >= size)
					continue;
				JsonObject hit = new JsonObject();
				hit.addProperty("_index", index);
				hit.addProperty("_type", type);
				hit.addProperty("_id", file.getName().substring(0, file.getName().length() - 5));
				hit.addProperty("_score", 1.0);
				if (request.has("fields")) {
					// only the asked fields, each as an array of its values (as Elasticsearch 1.x answers them)
					JsonObject fields = new JsonObject();
					for (JsonElement name : request.getAsJsonArray("fields")) {
						List<JsonElement> values = values(source, name.getAsString());
						if (values.isEmpty())
							continue;
						JsonArray array = new JsonArray();
						values.forEach(array::add);
						fields.add(name.getAsString(), array);
					}
					hit.add("fields", fields);
				} else {
					hit.add("_source", source);
				}
				hits.add(hit);
			}
		}
		JsonObject hitsObject = new JsonObject();
		hitsObject.addProperty("total", total);
		hitsObject.addProperty("max_score", 1.0);
		hitsObject.add("hits", hits);
		JsonObject answer = new JsonObject();
		answer.addProperty("took", 1);
		answer.addProperty("timed_out", false);
		answer.add("hits", hitsObject);
		return answer;
	}

	private static boolean matches(JsonObject filter, JsonObject document) {
		for (Map.Entry<String, JsonElement> entry : filter.entrySet()) {
			JsonElement body = entry.getValue();
			switch (entry.getKey()) {
			case "and":
				for (JsonElement part : filters(body))
					if (!matches(part.getAsJsonObject(), document))
						return false;
				break;
			case "or": {
				boolean any = false;
				for (JsonElement part : filters(body))
					any |= matches(part.getAsJsonObject(), document);
				if (!any)
					return false;
				break;
			}
			case "nested": {
				// the inner filter names the fields with the path; one element of the path's array must match it alone
				String path = body.getAsJsonObject().get("path").getAsString();
				JsonObject inner = body.getAsJsonObject().getAsJsonObject("filter");
				boolean any = false;
				for (JsonElement element : values(document, path)) {
					JsonObject scope = new JsonObject();
					scope.add(path, element);
					any |= matches(inner, scope);
				}
				if (!any)
					return false;
				break;
			}
			case "term": {
				Map.Entry<String, JsonElement> term = field(body);
				if (!values(document, term.getKey()).contains(term.getValue()))
					return false;
				break;
			}
			case "terms": {
				Map.Entry<String, JsonElement> terms = field(body);
				boolean any = false;
				for (JsonElement value : terms.getValue().getAsJsonArray())
					any |= values(document, terms.getKey()).contains(value);
				if (!any)
					return false;
				break;
			}
			case "range": {
				Map.Entry<String, JsonElement> range = field(body);
				boolean any = false;
				for (JsonElement value : values(document, range.getKey()))
					any |= inRange(value.getAsDouble(), range.getValue().getAsJsonObject());
				if (!any)
					return false;
				break;
			}
			default:
				throw new IllegalArgumentException("Filter not known to the catalogue: " + entry.getKey());
			}
		}
		return true;
	}

	private static JsonArray filters(JsonElement body) {
		return body.isJsonArray() ? body.getAsJsonArray() : body.getAsJsonObject().getAsJsonArray("filters");
	}

	/** The field of a term, terms or range filter (its options such as _cache and _name left aside). */
	private static Map.Entry<String, JsonElement> field(JsonElement body) {
		for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject().entrySet())
			if (!entry.getKey().startsWith("_") && !entry.getKey().equals("execution"))
				return entry;
		throw new IllegalArgumentException("Filter without field: " + body);
	}

	private static boolean inRange(double value, JsonObject range) {
		boolean includeLower = !range.has("include_lower") || range.get("include_lower").getAsBoolean();
		boolean includeUpper = !range.has("include_upper") || range.get("include_upper").getAsBoolean();
		JsonElement from = range.get("from"), to = range.get("to");
		if (range.has("gte") || range.has("gt")) {
			from = range.has("gte") ? range.get("gte") : range.get("gt");
			includeLower = range.has("gte");
		}
		if (range.has("lte") || range.has("lt")) {
			to = range.has("lte") ? range.get("lte") : range.get("lt");
			includeUpper = range.has("lte");
		}
		if (from != null && !from.isJsonNull() && (includeLower ? value < from.getAsDouble() : value <= from.getAsDouble()))
			return false;
		return to == null || to.isJsonNull() || (includeUpper ? value <= to.getAsDouble() : value < to.getAsDouble());
	}

	/** The values of a (dotted) field in the document, through arrays (gson compares numbers by value). */
	private static List<JsonElement> values(JsonElement scope, String field) {
		List<JsonElement> values = new ArrayList<>();
		if (scope == null || scope.isJsonNull())
			return values;
		if (scope.isJsonArray()) {
			for (JsonElement element : scope.getAsJsonArray())
				values.addAll(values(element, field));
			return values;
		}
		if (!scope.isJsonObject())
			return values;
		int dot = field.indexOf('.');
		JsonElement value = scope.getAsJsonObject().get(dot < 0 ? field : field.substring(0, dot));
		if (dot >= 0)
			return values(value, field.substring(dot + 1));
		if (value == null || value.isJsonNull())
			return values;
		if (value.isJsonArray()) {
			for (JsonElement element : value.getAsJsonArray())
				values.add(element);
		} else {
			values.add(value);
		}
		return values;
	}
}
