package jaltenix.css.migration.playwright;

import com.microsoft.playwright.Frame;

import javax.annotation.Nullable;

/**
 * What browser actions do in the browser. Selectors are XPath or Playwright selectors. Where a
 * method takes a frame, a null frame means the current page.
 */
public interface BrowserDriver {

    void navigate(String pUrl);

    /**
     * Logs in on the login page at pBaseUrl, finding its fields by their roles and labels; throws
     * MigrationBrowserException when they are not found.
     */
    void login(String pBaseUrl, String pUsername, String pPassword);

    void waitForLoad();

    void waitForTimeout(int pMillis);

    void waitElementExists(String pSelector);

    boolean elementExists(@Nullable Frame pFrame, String pSelector);

    void clickElement(String pSelector);

    void clickElement(@Nullable Frame pFrame, String pSelector);

    void clickElementAndWaitForLoad(@Nullable Frame pFrame, String pSelector);

    void clickElementUsingJs(String pSelector);

    void setElementValue(String pSelector, String pValue, boolean pSendAsKeystrokes);

    void setElementValue(@Nullable Frame pFrame, String pSelector, String pValue, boolean pSendAsKeystrokes);

    void clearElement(String pSelector);

    String getElementValue(String pSelector);

    /**
     * The value of a form field, or else the element's text.
     */
    String getElementTextOrValue(@Nullable Frame pFrame, String pSelector);

    String getElementAttribute(String pSelector, String pAttribute);

    boolean isElementChecked(String pSelector);

    boolean isCheckboxReadOnly(String pSelector);

    boolean isElementDisabled(String pSelector);

    /**
     * Clicks the element of those pSelector finds whose value is pValue.
     */
    void clickRadioButtonByValue(String pSelector, String pValue);

    void selectDropdownByText(String pSelector, String pText);

    void selectDropdownByValue(String pSelector, String pValue);

    /**
     * Selects by text and fires the select's change handlers.
     */
    void selectDropdownByTextWithOnchange(String pSelector, String pText);

    /**
     * Selects by value and fires the select's change handlers.
     */
    void selectDropdownByValueWithOnchange(String pSelector, String pValue);

    Frame waitForFrameBySelector(String pSelector);

    /**
     * Waits up to pTimeoutMillis for a frame of the page whose URL contains pUrlPart (any frame when
     * it is empty) and that holds an element pSelector finds.
     */
    Frame waitForFrameContaining(String pSelector, @Nullable String pUrlPart, int pTimeoutMillis);

    /**
     * Clicks the element that opens a list-of-values window and makes that window the current page.
     */
    void openLovWindow(String pSelector);

    /**
     * Makes the page that was current before openLovWindow current again.
     */
    void switchBackToPreviousPage();

    void close();
}
