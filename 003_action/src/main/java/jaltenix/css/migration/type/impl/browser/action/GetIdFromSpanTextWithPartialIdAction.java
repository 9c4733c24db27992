/*
 * Finds a span whose id contains the trimmed element value as a substring and captures that span's
 * full id through setVariableValue. The span's text plays no part in the match.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * GET_ID_FROM_SPAN_TEXT_WITH_PARTIAL_ID - find span by partial id, get its id attribute.
 */
public class GetIdFromSpanTextWithPartialIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        // contains() makes this a substring test, so a value of Name matches ids such as
        // row1_Name_label. The expression is handed to getElementAttribute without going through
        // buildSelector.
        String xpathExpr = "//span[contains(@id," + xpathLiteral(pElement.trim()) + ")]";
        // Use raw selector directly — it's a full XPath expression
        String id = pDriver.getElementAttribute(xpathExpr, "id");
        setVariableValue(id);
    }

    @Override
    public String getActionKey() {
        return "GET_ID_FROM_SPAN_TEXT_WITH_PARTIAL_ID";
    }
}
