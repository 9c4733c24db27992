/*
 * Finds a dropdown by its name attribute and selects the option whose value is pActionDetailValue.
 * Nothing after the selection waits for a reload, so this variant suits dropdowns whose change
 * does not navigate; the onchange variants add a 500 ms pause and a load wait.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * DROP_DOWN_VALUE_VIA_ELEMENT_NAME - select dropdown by value, element ref = name.
 */
public class DropDownValueViaElementNameAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.NAME);
        pDriver.selectDropdownByValue(selector, pActionDetailValue);
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_VALUE_VIA_ELEMENT_NAME";
    }
}
