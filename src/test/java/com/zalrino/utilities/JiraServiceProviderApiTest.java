/*
 * Tests the Jira helper class against an in-memory JiraStub that is started once on a free
 * loopback port, with a login done before any test so the other calls can share the helper's
 * static session. Some helper methods print their results instead of returning them, so printed
 * captures System.out to check them. Issues stay in the one stub server across tests, so each test
 * uses its own project key.
 */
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
		// The stub answers 401 to every call without a known JSESSIONID cookie, so each test
		// depends on this login.
		jiraAuthentication(url, "tester", "secret");
	}

	/**
	 * Swaps System.out for a buffer only while call runs, then returns the text the call printed.
	 */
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
		// The stub rejects an empty password with 401, so sessionId must end up null; logging in
		// again restores it for tests that run afterwards.
		jiraAuthentication(url, "tester", "");
		assertNull(sessionId);
		jiraAuthentication(url, "tester", "secret");
		assertNotNull(sessionId);
	}

	@Test
	void createIssueStoresOnce() {
		createIssue("CRE", "Sign up", "Task");
		// The stub itself would store a second issue, so a total of 1 means createIssue must skip
		// a summary that already exists.
		createIssue("CRE", "Sign up", "Task");
		assertEquals(1, searchBySummary("CRE", "Sign up", "Task").jsonPath().getInt("total"));
	}

	@Test
	void searchBySummaryMatchesProjectSummaryAndType() {
		createIssue("SRC", "Q&A page", "New Feature");
		// The lowercase query still matches, because the stub's summary clause is a
		// case-insensitive substring test; the key is SRC-1 because this is the first issue in
		// SRC.
		assertEquals("SRC-1", searchBySummary("SRC", "q&a page", "New Feature").jsonPath().getString("issues[0].key"));
		assertEquals(0, searchBySummary("SRC", "q&a page", "Task").jsonPath().getInt("total"));
	}

	@Test
	void searchBySummaryPostReturnsOnlyMatchingSummaries() {
		createIssue("PST", "Cart total", "Task");
		createIssue("PST", "Search box", "Task");
		String found = printed(() -> searchBySummaryPost("PST", "cart total"));
		assertTrue(found.contains("Cart total"));
		assertFalse(found.contains("Search box"));
	}

	@Test
	void getIssueListsProjectTest123() {
		// getIssue takes no project argument, so the test expects it to list only project TEST123.
		createIssue("TEST123", "Listed", "Task");
		createIssue("OTHER", "Unlisted", "Task");
		String listed = printed(JiraServiceProviderApi::getIssue);
		assertTrue(listed.contains("Listed"));
		assertFalse(listed.contains("Unlisted"));
	}

	@Test
	void browseIssueAnswers404ForMissingIssue() {
		// The stub answers 404 to unstored /browse/ keys and to unknown paths, and the trimmed
		// output must be exactly that status.
		assertEquals("404", printed(JiraServiceProviderApi::browseIssue).trim());
	}
}
