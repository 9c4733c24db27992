/*
 * Clicks the button whose text matches the required element text, using the driver's default
 * target with no frame argument. A missing element fails in requireElement before any driver call.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTextCloseLovAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    this.requireElement(pElement);
    pDriver.clickElement(this.buildSelector(pElement, SelectorType.BUTTON_TEXT));
  }

  @Override
  public String getActionKey() {
    return "CLICK_VIA_BUTTON_TEXT_CLOSE_LOV";
  }
}
