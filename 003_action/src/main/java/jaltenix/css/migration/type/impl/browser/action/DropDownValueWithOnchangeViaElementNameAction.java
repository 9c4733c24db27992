/*
 * Selects a dropdown option by value through the driver's onchange variant, finding the dropdown
 * by its name attribute, then pauses 500 ms and waits for load. It differs from the id-based
 * version only in using a NAME selector, so the two should change together if the wait sequence
 * changes.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownValueWithOnchangeViaElementNameAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.NAME);
        pDriver.selectDropdownByValueWithOnchange(selector, pActionDetailValue);
        pDriver.waitForTimeout(500);
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_VALUE_WITH_ONCHANGE_VIA_ELEMENT_NAME";
    }
}
