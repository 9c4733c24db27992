/*
 * Selects a dropdown option by its value attribute. The dropdown is located by an expression that
 * is passed through unchanged as a RAW selector instead of being built from an id or name. Unlike
 * the onchange variants, no pause or load wait follows the selection, so any page change it
 * triggers is not waited for here.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * DROP_DOWN_VALUE_VIA_ELEMENT_CONDITION - select dropdown by value using a custom XPath expression.
 */
public class DropDownValueViaElementConditionAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        // For DropDownValueViaElementCondition, the element field contains a custom XPath expression
        String selector = buildSelector(pElement, SelectorType.RAW);
        pDriver.selectDropdownByValue(selector, pActionDetailValue);
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_VALUE_VIA_ELEMENT_CONDITION";
    }
}
