/*
 * Talks to a Jira server over its REST API through RestAssured. jiraAuthentication posts the
 * credentials, sets the global base URI and stores the returned session id in a static field.
 * Every later call sends that id as the JSESSIONID cookie, so login must run first. createIssue
 * first searches by project, summary and type, and posts a new issue only when that search returns
 * no issues.
 */
package com.zalrino.utilities;

import static io.restassured.RestAssured.given;

import java.util.Objects;

import io.restassured.RestAssured;
import io.restassured.http.ContentType;
import io.restassured.response.Response;

import net.sf.json.JSONObject;

public class JiraServiceProviderApi {

	/**
	 * Set only by jiraAuthentication and read by every other request as the JSESSIONID cookie.
	 */
	public static String sessionId = null;

	public static void main(String[] args) {
		jiraAuthentication(System.getProperty("jira.url", "http://jira.example:8080/"), "jira.user", "<password>");
		createIssue("TEST123", "JIRA_INTEGRATION_TEST_NEW", "Task");
	}

	public static void jiraAuthentication(String jiraURI, String username, String password) {
		JSONObject requestParams = new JSONObject();
		requestParams.put("username", username);
		requestParams.put("password", password);

		// This is a static RestAssured setting, so every later relative path such as
		// rest/api/2/search resolves against this server.
		RestAssured.baseURI = jiraURI;

		Response response = given().header("Content-type", "application/json").and().body(requestParams).when()
				.post("rest/auth/1/session");
		System.out.println(response.getStatusCode());
		sessionId = response.getSessionId();
		System.out.println(response.getBody().jsonPath().prettify());
		System.out.println(response.getCookies().get("JSESSIONID"));
	}

	public static void createIssue(String projectName, String summary, String issueType) {
		// This is a duplicate check: any match from the search means no new issue is created.
		Response bugIsPresent = searchBySummary(projectName, summary, issueType);
		// an empty "issues" list renders as "[]"
		if (Objects.toString(bugIsPresent.getBody().jsonPath().getString("issues"), "").length() <= 2) {
			JSONObject fields = new JSONObject();
			// Jira expects project and issue type as nested objects, e.g.
			// {"project":{"key":"TEST123"}}, rather than plain strings.
			fields.put("project", new JSONObject().element("key", projectName));
			fields.put("summary", summary);
			fields.put("issuetype", new JSONObject().element("name", issueType));
			Response response = given().contentType(ContentType.JSON).cookie("JSESSIONID", sessionId)
					.body(new JSONObject().element("fields", fields).toString())
					.when().post("rest/api/2/issue/");

			System.out.println("Issue Created::::" + response.getBody().jsonPath().prettify());
		} else {
			System.out.println("Bug is already present");
		}
	}

	public static void getIssue() {
		Response response = given().contentType(ContentType.JSON).cookie("JSESSIONID", sessionId).when()
				.get("rest/api/2/search?jql=project=TEST123");
		System.out.println(response.getBody().jsonPath().prettify());
	}

	public static void browseIssue() {
		Response response = given().contentType(ContentType.JSON).cookie("JSESSIONID", sessionId).when()
				.get("browse/TEST123-1456");
		System.out.println(response.statusCode());
	}

	/**
	 * Builds JQL such as project = TEST123 AND summary~"X" AND issuetype="Task". Because ~ is
	 * Jira's text-contains operator, issues with similar summaries also count as matches.
	 */
	public static Response searchBySummary(String projectName, String summary, String issueType) {
		Response response = given().contentType(ContentType.JSON).cookie("JSESSIONID", sessionId)
				.queryParam("jql", "project = " + projectName + " AND summary~\"" + summary + "\" AND issuetype=\""
						+ issueType + "\"").when().get("rest/api/2/search");
		System.out.println(response.statusCode());
		// Prints whether any issue matched, using the same more-than-two-characters test on the
		// rendered list as createIssue.
		System.out.println(Objects.toString(response.getBody().jsonPath().getString("issues"), "").length() > 2);
		return response;
	}

	/**
	 * Sends the same search as a POST body, limited to the first 15 results and returning only the
	 * summary field.
	 */
	public static void searchBySummaryPost(String projectName, String summary) {
		JSONObject searchParams = new JSONObject();
		searchParams.put("jql", "project = " + projectName + " AND summary~\"" + summary + "\"");
		searchParams.put("startAt", 0);
		searchParams.put("maxResults", 15);
		searchParams.put("fields", new String[] { "summary" });
		Response response = given().contentType(ContentType.JSON).cookie("JSESSIONID", sessionId)
				.body(searchParams.toString())
				.when().post("rest/api/2/search");
		System.out.println(response.statusCode());
		System.out.println(response.getBody().jsonPath().prettify());
	}
}
