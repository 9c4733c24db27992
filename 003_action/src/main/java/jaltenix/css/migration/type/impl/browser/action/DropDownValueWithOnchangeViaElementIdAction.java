/*
 * Selects a dropdown option by value, finding the dropdown by id, then holds the flow until the
 * page has settled.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * DROP_DOWN_VALUE_WITH_ONCHANGE_VIA_ELEMENT_ID - select option by value,
 * wait 500ms, then wait for the page to load.
 */
public class DropDownValueWithOnchangeViaElementIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.ID);
        // Calls the driver's onchange variant of value selection, not the selectDropdownByValue
        // used by the plain DROP_DOWN_VALUE actions.
        pDriver.selectDropdownByValueWithOnchange(selector, pActionDetailValue);
        // The 500 ms pause comes before waitForLoad so that a load started by the change handler
        // can begin before the load wait checks for it.
        pDriver.waitForTimeout(500);
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_VALUE_WITH_ONCHANGE_VIA_ELEMENT_ID";
    }
}
