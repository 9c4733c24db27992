/*
 * Selects a dropdown option by value, finding the dropdown by id. Unlike the onchange variants, it
 * neither pauses nor waits for a page load after the selection. pActionDetailValue is the option
 * value and goes to the driver unchanged.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownValueViaElementIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.ID);
        pDriver.selectDropdownByValue(selector, pActionDetailValue);
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_VALUE_VIA_ELEMENT_ID";
    }
}
