/*
 * Drives one browser page through Playwright for migration browser actions. The constructor
 * launches a browser and opens a single page in a fresh context. Every method then works on mPage,
 * and most reach elements through locate, which falls back to the page's main frame and takes the
 * first match. openLovWindow pushes the current page and makes the popup current, so later calls
 * act on the popup until switchBackToPreviousPage pops it back; the two calls must pair in that
 * order. close ends the Playwright instance.
 */
package jaltenix.css.migration.playwright;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.Frame;
import com.microsoft.playwright.Locator;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.Playwright;
import com.microsoft.playwright.PlaywrightException;
import com.microsoft.playwright.options.AriaRole;
import com.microsoft.playwright.options.LoadState;
import com.microsoft.playwright.options.SelectOption;
import com.microsoft.playwright.options.WaitForSelectorState;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;

/**
 * BrowserDriver over Playwright: one browser, one context, and a current page that a list-of-values
 * window may replace until switchBackToPreviousPage.
 */
public class PlaywrightDriver implements BrowserDriver {

    private static final FlexLogger LOG = FlexLogger.getLogger(PlaywrightDriver.class.getName());
    /**
     * A double because Playwright's timeout options take milliseconds as a double; each login
     * field and the login button are waited for at most five seconds rather than Playwright's
     * default.
     */
    private static final double LOGIN_FIELD_TIMEOUT_MILLIS = 5_000;

    private final Playwright mPlaywright;
    /**
     * Pages replaced by openLovWindow, most recent on top, so nested list-of-values windows unwind
     * one per switchBackToPreviousPage.
     */
    private final Deque<Page> mPreviousPages = new ArrayDeque<>();
    /**
     * The page every call acts on; not final because openLovWindow and switchBackToPreviousPage
     * swap it.
     */
    private Page mPage;

    public PlaywrightDriver(ExecutionContext pExecutionContext, PlaywrightBrowserManager.BrowserEnum pBrowser, boolean pHeadless) {
        mPlaywright = PlaywrightBrowserManager.createPlaywright();
        Browser browser = PlaywrightBrowserManager.launch(mPlaywright, pBrowser, pHeadless);
        // Only the page is kept in a field; the browser and context are ended through Playwright
        // in close().
        mPage = browser.newContext().newPage();
    }

    private Frame frame(@Nullable Frame pFrame) {
        // A null frame is resolved at call time, so after a window switch it means the current
        // page's main frame.
        return pFrame != null ? pFrame : mPage.mainFrame();
    }

    private Locator locate(@Nullable Frame pFrame, String pSelector) {
        // first() keeps Playwright's strict mode from failing when the selector matches several
        // elements; the action then hits the first match in document order.
        return frame(pFrame).locator(pSelector).first();
    }

    @Override
    public void navigate(String pUrl) {
        mPage.navigate(pUrl);
    }

    @Override
    public void login(String pBaseUrl, String pUsername, String pPassword) {
        navigate(pBaseUrl);
        waitForLoad();
        // A missing field makes fill or click time out with a PlaywrightException, which is
        // rethrown as MigrationBrowserException naming the base URL.
        try {
            mPage.getByRole(AriaRole.TEXTBOX, new Page.GetByRoleOptions().setName("User Name"))
                    .fill(pUsername, new Locator.FillOptions().setTimeout(LOGIN_FIELD_TIMEOUT_MILLIS));
            mPage.getByLabel("Password").fill(pPassword, new Locator.FillOptions().setTimeout(LOGIN_FIELD_TIMEOUT_MILLIS));
            mPage.getByRole(AriaRole.BUTTON, new Page.GetByRoleOptions().setName("Log In"))
                    .click(new Locator.ClickOptions().setTimeout(LOGIN_FIELD_TIMEOUT_MILLIS));
        } catch (PlaywrightException e) {
            throw new MigrationBrowserException("Login fields not found by role at " + pBaseUrl, e);
        }
    }

    @Override
    public void waitForLoad() {
        mPage.waitForLoadState(LoadState.LOAD);
    }

    @Override
    public void waitForTimeout(int pMillis) {
        mPage.waitForTimeout(pMillis);
    }

    @Override
    public void waitElementExists(String pSelector) {
        // ATTACHED waits only until the element is in the DOM, not until it is visible.
        mPage.waitForSelector(pSelector, new Page.WaitForSelectorOptions().setState(WaitForSelectorState.ATTACHED));
    }

    @Override
    public boolean elementExists(@Nullable Frame pFrame, String pSelector) {
        // count() does not wait, so this answers for the page as it is now; zero matches gives
        // false rather than an exception.
        return frame(pFrame).locator(pSelector).count() > 0;
    }

    @Override
    public void clickElement(String pSelector) {
        clickElement(null, pSelector);
    }

    @Override
    public void clickElement(@Nullable Frame pFrame, String pSelector) {
        locate(pFrame, pSelector).click();
    }

    @Override
    public void clickElementAndWaitForLoad(@Nullable Frame pFrame, String pSelector) {
        clickElement(pFrame, pSelector);
        waitForLoad();
    }

    @Override
    public void clickElementUsingJs(String pSelector) {
        // Clicks from inside the page's script, skipping the visibility and actionability checks
        // that Locator.click waits for.
        locate(null, pSelector).evaluate("e => e.click()");
    }

    @Override
    public void setElementValue(String pSelector, String pValue, boolean pSendAsKeystrokes) {
        setElementValue(null, pSelector, pValue, pSendAsKeystrokes);
    }

    @Override
    public void setElementValue(@Nullable Frame pFrame, String pSelector, String pValue, boolean pSendAsKeystrokes) {
        Locator field = locate(pFrame, pSelector);
        // With keystrokes the field is cleared and then typed one character at a time, so key
        // handlers on it run; otherwise fill sets the whole value at once.
        if (pSendAsKeystrokes) {
            field.clear();
            field.pressSequentially(pValue);
        } else {
            field.fill(pValue);
        }
    }

    @Override
    public void clearElement(String pSelector) {
        locate(null, pSelector).clear();
    }

    @Override
    public String getElementValue(String pSelector) {
        return locate(null, pSelector).inputValue();
    }

    @Override
    public String getElementTextOrValue(@Nullable Frame pFrame, String pSelector) {
        // Decided in the browser: an input, select or textarea gives its value, any other element
        // its text content, so an input holding 12 gives 12 and a div reading Total gives Total.
        return (String) locate(pFrame, pSelector).evaluate("e => e.matches('input,select,textarea') ? e.value : e.textContent");
    }

    @Override
    public String getElementAttribute(String pSelector, String pAttribute) {
        return locate(null, pSelector).getAttribute(pAttribute);
    }

    @Override
    public boolean isElementChecked(String pSelector) {
        return locate(null, pSelector).isChecked();
    }

    @Override
    public boolean isCheckboxReadOnly(String pSelector) {
        // Reads the readonly attribute, where isElementDisabled reads the readOnly property; both
        // count a disabled element as true.
        return (Boolean) locate(null, pSelector).evaluate("e => e.disabled || e.hasAttribute('readonly')");
    }

    @Override
    public boolean isElementDisabled(String pSelector) {
        return (Boolean) locate(null, pSelector).evaluate("e => e.disabled || e.readOnly === true");
    }

    @Override
    public void clickRadioButtonByValue(String pSelector, String pValue) {
        // Searches only the current page, not a frame, and compares the value attribute exactly; a
        // null pValue never matches, so it ends in the exception below.
        for (Locator radio : mPage.locator(pSelector).all()) {
            if (pValue != null && pValue.equals(radio.getAttribute("value"))) {
                radio.click();
                return;
            }
        }
        throw new MigrationBrowserException("No radio button with value [" + pValue + "] for " + pSelector);
    }

    @Override
    public void selectDropdownByText(String pSelector, String pText) {
        locate(null, pSelector).selectOption(new SelectOption().setLabel(pText));
    }

    @Override
    public void selectDropdownByValue(String pSelector, String pValue) {
        locate(null, pSelector).selectOption(new SelectOption().setValue(pValue));
    }

    // Playwright's selectOption fires the input and change events itself, so the change handlers run.
    @Override
    public void selectDropdownByTextWithOnchange(String pSelector, String pText) {
        selectDropdownByText(pSelector, pText);
    }

    @Override
    public void selectDropdownByValueWithOnchange(String pSelector, String pValue) {
        selectDropdownByValue(pSelector, pValue);
    }

    @Override
    public Frame waitForFrameBySelector(String pSelector) {
        // waitForSelector waits for the element to become visible; contentFrame is null when the
        // element is not a frame or iframe.
        Frame frame = mPage.waitForSelector(pSelector).contentFrame();
        if (frame == null) {
            throw new MigrationBrowserException("Element " + pSelector + " is not a frame");
        }
        return frame;
    }

    @Override
    public Frame waitForFrameContaining(String pSelector, @Nullable String pUrlPart, int pTimeoutMillis) {
        long deadline = System.currentTimeMillis() + pTimeoutMillis;
        // The do-while scans the frames at least once, even with a zero timeout, then polls every
        // 200 ms until the deadline, so a 1000 ms timeout gives about five scans.
        do {
            for (Frame frame : mPage.frames()) {
                // With an empty pUrlPart any frame holding the selector qualifies; frames are
                // checked in the order page.frames() lists them and the first match wins.
                if ((FlexCommonUtils.isEmpty(pUrlPart) || frame.url().contains(pUrlPart)) && frame.locator(pSelector).count() > 0) {
                    return frame;
                }
            }
            mPage.waitForTimeout(200);
        } while (System.currentTimeMillis() < deadline);
        throw new MigrationBrowserException("No frame with " + pSelector + " and URL part [" + pUrlPart + "] within " + pTimeoutMillis + " ms");
    }

    @Override
    public void openLovWindow(String pSelector) {
        // waitForPopup runs the click inside its wait, so the new page's popup event is caught
        // even if it fires at once.
        Page popup = mPage.waitForPopup(() -> clickElement(pSelector));
        popup.waitForLoadState(LoadState.LOAD);
        LOG.logFiner("openLovWindow", "LOV window opened at {0}", popup.url());
        // The old page is pushed before mPage is replaced, so switchBackToPreviousPage can restore
        // it.
        mPreviousPages.push(mPage);
        mPage = popup;
    }

    @Override
    public void switchBackToPreviousPage() {
        // Each call undoes one openLovWindow; calling it with no window open makes pop throw
        // NoSuchElementException.
        mPage = mPreviousPages.pop();
    }

    @Override
    public void close() {
        // Closing Playwright ends the browser it launched, along with its pages.
        mPlaywright.close();
    }
}
