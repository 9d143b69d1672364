/*
 * Runs a headless Chrome on a data: URL page whose open shadow root holds an input, a select and a
 * button, and checks the ShadowDomeHandler helpers and the CaptureScreenShots helpers against it.
 * A single driver is made in the static initializer and shared by main and every test. The tests
 * quit it after they have all run, and main quits it itself. Tests share page state, so once the
 * button is clicked its text stays "Saved" for later tests.
 */
package com.zalrino.utilities;

import static com.zalrino.utilities.CaptureScreenShots.*;
import static com.zalrino.utilities.ShadowDomeHandler.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import org.junit.jupiter.api.*;
import org.openqa.selenium.*;
import org.openqa.selenium.chrome.*;

/** Its main is the example: the helpers at work on the same page. */
public class ShadowDomeHandlerTest {
	static WebDriver driver;

	static {
		// Chromedriver must exist at this fixed path, or the class fails to load.
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		driver = new ChromeDriver(new ChromeOptions().addArguments("--headless=new", "--no-sandbox",
				"--disable-background-networking", "--disable-component-update"));
		// The shadow root is opened in open mode, so the shadowRoot property gives scripts access
		// to it; in closed mode that property is null and find could not reach the elements.
		driver.get("data:text/html,<div id=host></div><script>document.getElementById('host').attachShadow({mode:'open'})"
				+ ".innerHTML='<input id=name><select id=size><option>Small<option>Large</select>"
				+ "<button id=save onclick=\"this.textContent=`Saved`\">Save</button>'</script>");
	}

	/**
	 * Builds a JavaScript expression for getShadowWebElement, which is expected to return null
	 * when the id does not exist.
	 */
	static WebElement find(String id) {
		return getShadowWebElement(driver, "document.getElementById('host').shadowRoot.getElementById('" + id + "')");
	}

	/**
	 * Traced on this page, the first printed line is "Ada, Large, Saved".
	 */
	public static void main(String[] args) {
		WebElement input = find("name"), select = find("size"), button = find("save");
		insertTextShadowWebElement(driver, input, "Ada");
		selectShadowDropDownItem(driver, select, "Large");
		clickShadowWebElement(driver, button);
		System.out.println(input.getDomProperty("value") + ", " + select.getDomProperty("value") + ", " + button.getText());
		for (String shot : new String[] { takeScreenshot(driver), takeScreenshot(button) }) {
			// substring(0, 40) needs at least 40 characters, which the 23-character data URI
			// prefix followed by the base64 data provides.
			System.out.println(shot.substring(0, 40) + "... " + shot.length());
		}
		driver.quit();
	}

	@AfterAll
	static void quit() {
		driver.quit();
	}

	@Test
	void pathFindsElementInShadowRootOrNull() {
		assertEquals("input", find("name").getTagName());
		assertNull(find("missing"));
	}

	@Test
	void clickRunsHandler() {
		clickShadowWebElement(driver, find("save"));
		// The button is looked up again so its text is read from the page after the click handler
		// has run.
		assertEquals("Saved", find("save").getText());
	}

	@Test
	void insertTextSetsValue() {
		insertTextShadowWebElement(driver, find("name"), "Ada");
		assertEquals("Ada", find("name").getDomProperty("value"));
	}

	@Test
	void selectPicksOptionByText() {
		selectShadowDropDownItem(driver, find("size"), "Large");
		assertEquals("Large", find("size").getDomProperty("value"));
	}

	@Test
	void screenshotsArePngDataUris() {
		for (String shot : new String[] { takeScreenshot(driver), takeScreenshot(find("save")) }) {
			// The prefix "data:image/jpg;base64, " is 23 characters long, which is why the
			// decoding below starts at index 23.
			assertTrue(shot.startsWith("data:image/jpg;base64, "));
			// A PNG file starts with the byte 0x89 followed by "PNG", so bytes 1 to 3 of the
			// decoded data confirm the image format.
			assertEquals("PNG", new String(Base64.getDecoder().decode(shot.substring(23)), 1, 3));
		}
	}
}
