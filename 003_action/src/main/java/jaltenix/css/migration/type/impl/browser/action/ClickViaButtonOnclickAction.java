/*
 * Clicks a button whose onclick attribute contains the action detail value. It searches the
 * driver's default target, not a given frame, and it ignores the element argument.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonOnclickAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    // contains is a substring test, so a value of save also matches a button with
    // onclick="doSave()".
    String selector = "//button[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]";
    pDriver.clickElement(this.buildSelector(selector, SelectorType.RAW));
  }

  @Override
  public String getActionKey() {
    return "CLICK_VIA_BUTTON_ONCLICK";
  }
}
