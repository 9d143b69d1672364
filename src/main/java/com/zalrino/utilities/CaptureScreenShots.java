/*
 * Turns a Selenium screenshot of the whole browser window or of one element into a Base64 data-URI
 * string that can be embedded directly in HTML reports.
 */
package com.zalrino.utilities;

import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class CaptureScreenShots {
	public static String takeScreenshot(WebDriver driver) {
		return "data:image/jpg;base64, " + ((TakesScreenshot) driver).getScreenshotAs(OutputType.BASE64);

	}

	public static String takeScreenshot(WebElement webElement) {
		return "data:image/jpg;base64, " + webElement.getScreenshotAs(OutputType.BASE64);

	}

}
