/*
 * Reads the value of the element found by id and passes it to setVariableValue, the same capture
 * step the GET_ID actions use; the page itself is not changed. Only the ID selector type is used,
 * so a dropdown without an id needs a different action.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class GetDropDownValueByIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.ID);
        // Get the selected option value
        String value = pDriver.getElementValue(selector);
        // Capture to variable
        setVariableValue(value);
    }

    @Override
    public String getActionKey() {
        return "GET_DROP_DOWN_VALUE_BY_ID";
    }
}
