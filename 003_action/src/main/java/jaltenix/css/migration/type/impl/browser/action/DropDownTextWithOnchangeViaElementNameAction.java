/*
 * Runs the same select-by-label, pause and load-wait sequence as the id variant, but finds the
 * dropdown by its name attribute through a NAME selector. Pausing 500 ms and then waiting for load
 * lets a page change caused by the selection finish before the next step.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class DropDownTextWithOnchangeViaElementNameAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String selector = buildSelector(pElement, SelectorType.NAME);
        pDriver.selectDropdownByTextWithOnchange(selector, pActionDetailValue);
        pDriver.waitForTimeout(500);
        pDriver.waitForLoad();
    }

    @Override
    public String getActionKey() {
        return "DROP_DOWN_TEXT_WITH_ONCHANGE_VIA_ELEMENT_NAME";
    }
}
