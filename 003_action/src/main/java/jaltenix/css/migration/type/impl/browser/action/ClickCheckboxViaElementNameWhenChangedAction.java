/*
 * Drives a checkbox, located by its name attribute, to the boolean state given by the action
 * detail value, and clicks it only when its current checked state differs. Read-only checkboxes
 * are logged at finer level and left as they are.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

public class ClickCheckboxViaElementNameWhenChangedAction extends BaseBrowserAction {
  private static final FlexLogger LOG = FlexLogger.getLogger(ClickCheckboxViaElementNameWhenChangedAction.class.getName());

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    this.requireElement(pElement);
    // Boolean.parseBoolean gives true only for "true" in any letter case; null, blank or any other
    // text means the box should end up unchecked.
    final boolean expected = Boolean.parseBoolean(pActionDetailValue);
    final String selector = this.buildSelector(pElement, SelectorType.NAME);
    // Read-only checkboxes are left untouched
    if (pDriver.isCheckboxReadOnly(selector)) {
      LOG.logFiner("run", "Skipping read-only checkbox. selector=[{0}] expected=[{1}] action=[SKIP]",
          new Object[]{selector, expected});
      return;
    }
    // Only click when the current state does not match the expected one
    final boolean actual = pDriver.isElementChecked(selector);
    // Example: value "false" on a checked box gives actual true and expected false, so one click
    // is made.
    if (actual != expected) {
      pDriver.clickElement(selector);
    }
  }

  @Override
  public String getActionKey() {
    return "CLICK_CHECKBOX_VIA_ELEMENT_NAME_WHEN_CHANGED";
  }
}
