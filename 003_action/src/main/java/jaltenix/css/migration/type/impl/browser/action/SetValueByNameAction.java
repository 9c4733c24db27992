/*
 * Writes the detail value into the element found by name inside the runner's current frame, which
 * an earlier action such as GET_FRAME_BY_ELEMENT_ID or GET_FRAME_BY_ELEMENT_TITLE may have set.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * SET_VALUE_BY_NAME - find element by name attribute and set its value.
 */
public class SetValueByNameAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        Frame frame = getCurrentFrame(pRunner);
        String selector = buildSelector(pElement, SelectorType.NAME);
        // The value is passed as given, not through the runner's resolveValueAndSelector, and the
        // final flag is fixed at false. Unlike SET_VALUE_BY_ID, there is no clearing on an empty
        // value.
        pDriver.setElementValue(
                frame, selector, pActionDetailValue, false);
    }

    @Override
    public String getActionKey() {
        return "SET_VALUE_BY_NAME";
    }
}
