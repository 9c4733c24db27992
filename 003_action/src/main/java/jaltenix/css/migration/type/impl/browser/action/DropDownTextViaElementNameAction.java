package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * Selects an option by text in the dropdown located by its name attribute, with the action detail
 * value giving the option text. A missing element fails in requireElement before the driver is
 * called.
 */
public class DropDownTextViaElementNameAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    this.requireElement(pElement);
    pDriver.selectDropdownByText(this.buildSelector(pElement, SelectorType.NAME), pActionDetailValue);
  }

  @Override
  public String getActionKey() {
    return "DROP_DOWN_TEXT_VIA_ELEMENT_NAME";
  }
}
