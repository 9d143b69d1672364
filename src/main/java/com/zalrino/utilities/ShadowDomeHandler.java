/*
 * Works with shadow DOM from Selenium by running JavaScript in the page. A JS expression path is
 * evaluated to fetch an element, then clicks, text entry and dropdown selection are done by script
 * rather than by WebDriver actions.
 */
package com.zalrino.utilities;

import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class ShadowDomeHandler {
	public static WebDriver driver;
	
	public static WebElement getShadowWebElement(WebDriver driver,String path) {
		
		JavascriptExecutor js = ((JavascriptExecutor) driver);
		return (WebElement) js.executeScript("return " + path);
	}
	
	public static void clickShadowWebElement(WebDriver driver,WebElement webElement) {
		((JavascriptExecutor) driver).executeScript("arguments[0].click();", webElement);
	}
	
	public static void insertTextShadowWebElement(WebDriver driver,WebElement webElement,String inputText)
	{
		((JavascriptExecutor) driver).executeScript("arguments[0].value=arguments[1];", webElement, inputText);
	}
	
	/**
	 * Marks every option whose visible text exactly equals inputText as selected; if none match,
	 * the selection stays unchanged.
	 */
	public static void selectShadowDropDownItem(WebDriver driver,WebElement webElement,String inputText) {
	
		((JavascriptExecutor) driver).executeScript(
				"var select = arguments[0]; for(var i = 0; i < select.options.length; i++){ if(select.options[i].text == arguments[1]){ select.options[i].selected = true; } }",
				webElement, inputText);
	}
}
