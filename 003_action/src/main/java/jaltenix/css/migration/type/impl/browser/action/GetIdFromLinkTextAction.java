/*
 * Finds an anchor whose text equals the trimmed element value, reads its id attribute and stores
 * it through setVariableValue.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * GET_ID_FROM_LINK_TEXT - find anchor by text, get its id attribute.
 */
public class GetIdFromLinkTextAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        // text()= compares the anchor's direct text nodes exactly, so a link whose label sits
        // inside a child element, or has extra spaces around it, will not match. Only the element
        // value is trimmed before quoting.
        String xpathExpr = "//a[text()=" + xpathLiteral(pElement.trim()) + "]";
        String selector = buildSelector(xpathExpr, SelectorType.RAW);
        String id = pDriver.getElementAttribute(selector, "id");
        setVariableValue(id);
    }

    @Override
    public String getActionKey() {
        return "GET_ID_FROM_LINK_TEXT";
    }
}
