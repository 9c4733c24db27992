/*
 * Clicks the button whose value attribute equals the trimmed element text inside the runner's
 * current frame, then waits for the load that the click starts.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickNewPageViaButtonValueAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    this.requireElement(pElement);
    Frame frame = getCurrentFrame(pRunner);
    // The value is trimmed before the exact @value test, so " Save " finds value="Save", and a
    // partial value finds nothing.
    String selector = "//button[@value=" + xpathLiteral(pElement.trim()) + "]";
    // Lets any load already in progress finish before the button is looked up.
    pDriver.waitForLoad();
    pDriver.clickElementAndWaitForLoad(frame, selector);
  }

  @Override
  public String getActionKey() {
    return "CLICK_NEW_PAGE_VIA_BUTTON_VALUE";
  }
}
