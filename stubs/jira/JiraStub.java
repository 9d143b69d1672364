// Stand-in for a Jira server: in memory, on a loopback port, it answers only JiraServiceProviderApi's calls.
package jira;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;
import net.sf.json.*;

public class JiraStub {
	/**
	 * Only project =, issuetype = and summary ~ clauses joined by AND are accepted here; anything
	 * else gets a 400, unlike Jira, which also supports OR and ORDER BY.
	 */
	private static final Pattern CLAUSE = Pattern.compile("\\s*(?:(project|issuetype)\\s*=|summary\\s*~)\\s*(\"[^\"]*\"|[^\\s\"]+)\\s*");
	private final Set<String> sessions = new HashSet<>();
	private final Map<String, JSONObject> issues = new LinkedHashMap<>();
	public final HttpServer server;

	public JiraStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new JiraStub(Integer.parseInt(args[0]));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		try {
			JSONObject request = body.isEmpty()
					? new JSONObject().element("jql", URLDecoder.decode(String.valueOf(exchange.getRequestURI().getRawQuery()).replaceAll("&.*|^jql=", ""), "UTF-8"))
					: JSONObject.fromObject(body);
			// Any non-empty username and password log in here, unlike Jira, which checks the
			// credentials and answers 401 to wrong ones.
			if (path.equals("/rest/auth/1/session") && (request.optString("username").isEmpty() || request.optString("password").isEmpty())) {
				send(exchange, 401, error("Login failed"));
			} else if (path.equals("/rest/auth/1/session")) {
				String id = UUID.randomUUID().toString();
				sessions.add(id);
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
				send(exchange, 200, "{\"session\":{\"name\":\"JSESSIONID\",\"value\":\"" + id + "\"}}");
			} else if (!sessions.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).replaceFirst(".*JSESSIONID=([^;]*).*", "$1"))) {
				send(exchange, 401, error("You are not authenticated"));
			} else if (path.equals("/rest/api/2/issue/")) {
				JSONObject fields = request.getJSONObject("fields");
				String project = value(fields, "project");
				String id = String.valueOf(10000 + issues.size());
				JSONObject issue = new JSONObject().element("id", id)
						.element("key", project + "-" + (issues.keySet().stream().filter(key -> key.startsWith(project + "-")).count() + 1));
				send(exchange, 201, issue);
				issues.put(issue.getString("key"), issue.element("fields", fields));
			} else if (path.equals("/rest/api/2/search")) {
				send(exchange, 200, search(request));
			} else {
				// A /browse/ path gets "{}" as JSON here, while Jira serves an HTML issue page.
				send(exchange, path.startsWith("/browse/") && issues.containsKey(path.substring(8)) ? 200 : 404, "{}");
			}
		} catch (RuntimeException e) {
			send(exchange, 400, error(e.getMessage()));
		}
	}

	private JSONObject search(JSONObject request) {
		List<Matcher> clauses = new ArrayList<>();
		for (String clause : request.getString("jql").split("\\s+AND\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)")) {
			Matcher matcher = CLAUSE.matcher(clause);
			if (!matcher.matches()) {
				throw new IllegalArgumentException("Unsupported JQL: " + clause);
			}
			clauses.add(matcher);
		}
		List<JSONObject> found = issues.values().stream().filter(issue -> clauses.stream().allMatch(clause -> clause.group(1) != null
				? value(issue.getJSONObject("fields"), clause.group(1)).equals(clause.group(2).replace("\"", ""))
				: value(issue.getJSONObject("fields"), "summary").toLowerCase().contains(clause.group(2).replace("\"", "").toLowerCase()))).toList();
		int startAt = request.optInt("startAt");
		int maxResults = request.optInt("maxResults", 50);
		JSONArray names = request.optJSONArray("fields");
		List<JSONObject> page = found.stream().skip(startAt).limit(maxResults).map(JSONObject::fromObject).toList();
		for (JSONObject issue : page) {
			JSONObject fields = issue.getJSONObject("fields");
			fields.names().stream().filter(name -> names != null && !names.contains(name)).forEach(fields::remove);
		}
		return new JSONObject().element("startAt", startAt).element("maxResults", maxResults).element("total", found.size())
				.element("issues", page);
	}

	/** An issue's summary, project key or issue type name; "" where it has none. */
	private static String value(JSONObject fields, String name) {
		JSONObject object = fields.optJSONObject(name);
		return object == null ? fields.optString(name) : object.optString(name.equals("project") ? "key" : "name");
	}

	private static String error(String message) {
		return new JSONObject().element("errorMessages", new String[] { message }).toString();
	}

	private static void send(HttpExchange exchange, int status, Object json) throws IOException {
		byte[] bytes = json.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
