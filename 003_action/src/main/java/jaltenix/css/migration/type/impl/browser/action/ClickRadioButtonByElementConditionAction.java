/*
 * Clicks a radio button by value. The element text is used as a raw selector, and the action
 * detail value picks which radio value to click. A missing element fails in requireElement before
 * the driver is called.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickRadioButtonByElementConditionAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    this.requireElement(pElement);
    pDriver.clickRadioButtonByValue(buildSelector(pElement, SelectorType.RAW), pActionDetailValue);
  }

  @Override
  public String getActionKey() {
    return "CLICK_RADIO_BUTTON_BY_ELEMENT_CONDITION";
  }
}
