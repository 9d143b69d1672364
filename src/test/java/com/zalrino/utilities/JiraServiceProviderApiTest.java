package com.zalrino.utilities;

import static com.zalrino.utilities.JiraServiceProviderApi.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import jira.JiraStub;
import org.junit.jupiter.api.*;

class JiraServiceProviderApiTest {
	static String url;

	@BeforeAll
	static void startJiraAndLogIn() throws Exception {
		url = "http://127.0.0.1:" + new JiraStub(0).server.getAddress().getPort() + "/";
		jiraAuthentication(url, "tester", "secret");
	}

	static String printed(Runnable call) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		call.run();
		System.setOut(out);
		return buffer.toString();
	}

	@Test
	void loginKeepsSessionIdOnlyWhenAccepted() {
		jiraAuthentication(url, "tester", "");
		assertNull(sessionId);
		jiraAuthentication(url, "tester", "secret");
		assertNotNull(sessionId);
	}

	@Test
	void createIssueStoresOnce() {
		createIssue("CRE", "Checkout", "Task");
		createIssue("CRE", "Checkout", "Task");
		assertEquals(1, searchBySummary("CRE", "Checkout", "Task").jsonPath().getInt("total"));
	}

	@Test
	void searchBySummaryMatchesProjectSummaryAndType() {
		createIssue("SRC", "Login_page_broken", "Bug");
		assertEquals("SRC-1", searchBySummary("SRC", "login", "Bug").jsonPath().getString("issues[0].key"));
		assertEquals(0, searchBySummary("SRC", "login", "Task").jsonPath().getInt("total"));
	}

	@Test
	void searchBySummaryPostReturnsOnlyMatchingSummaries() {
		createIssue("PST", "Cart_total", "Task");
		createIssue("PST", "Search_box", "Task");
		String found = printed(() -> searchBySummaryPost("PST", "cart"));
		assertTrue(found.contains("Cart_total"));
		assertFalse(found.contains("Search_box"));
	}

	@Test
	void getIssueListsProjectTest123() {
		createIssue("TEST123", "Listed", "Task");
		createIssue("OTHER", "Unlisted", "Task");
		String listed = printed(JiraServiceProviderApi::getIssue);
		assertTrue(listed.contains("Listed"));
		assertFalse(listed.contains("Unlisted"));
	}

	@Test
	void browseIssueAnswers404ForMissingIssue() {
		assertEquals("404", printed(JiraServiceProviderApi::browseIssue).trim());
	}
}
