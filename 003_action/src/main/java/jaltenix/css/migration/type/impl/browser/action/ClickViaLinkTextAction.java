/*
 * Clicks an element located by text, taking that text from the action detail value or, failing
 * that, from the element argument.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaLinkTextAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    // Example: element "Home" with an empty value clicks "Home", while value "Next" wins over any
    // element.
    String linkText = FlexCommonUtils.isNotEmpty(pActionDetailValue) ? pActionDetailValue : pElement;
    // Fails with "CLICK_VIA_LINK_TEXT resolved to empty value" when both inputs are empty.
    this.requireValue(linkText, String.format("%s resolved to empty value", this.getActionKey()));
    pDriver.clickElement(this.buildSelector(linkText, SelectorType.TEXT));
  }

  @Override
  public String getActionKey() {
    return "CLICK_VIA_LINK_TEXT";
  }
}
