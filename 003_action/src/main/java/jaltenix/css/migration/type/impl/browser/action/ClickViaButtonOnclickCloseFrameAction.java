/*
 * Clicks a button whose onclick attribute contains the action detail value, searching inside the
 * runner's current frame. The element argument is neither used nor checked.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonOnclickCloseFrameAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    Frame frame = getCurrentFrame(pRunner);
    // This is a substring match, so any button whose onclick includes the value qualifies, and a
    // short value can hit more than one button.
    String selector = buildSelector("//button[contains(@onclick," + xpathLiteral(pActionDetailValue) + ")]", SelectorType.RAW);
    pDriver.clickElement(frame, selector);
  }

  @Override
  public String getActionKey() {
    return "CLICK_VIA_BUTTON_ONCLICK_CLOSE_FRAME";
  }
}
