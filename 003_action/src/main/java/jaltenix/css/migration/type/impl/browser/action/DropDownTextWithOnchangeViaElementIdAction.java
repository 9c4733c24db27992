/*
 * Selects an option by its visible label in a dropdown found by id. It then pauses and waits for
 * the page to load, so any navigation or refresh set off by the change can finish before the next
 * action runs.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * DROP_DOWN_TEXT_WITH_ONCHANGE_VIA_ELEMENT_ID - select option by label,
 * wait 500ms, then wait for the page to load.
 */
public class DropDownTextWithOnchangeViaElementIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.ID);
        pDriver.selectDropdownByTextWithOnchange(selector, pActionDetailValue);
        // The pause comes before waitForLoad so that a load started by the change handler has a
        // chance to begin before the load wait checks for it.
        pDriver.waitForTimeout(500);
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_TEXT_WITH_ONCHANGE_VIA_ELEMENT_ID";
    }
}
