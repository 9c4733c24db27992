/*
 * CLICK_VIA_LINK_TEXT browser action: clicks, through JavaScript, the element found by a text
 * selector. The text comes from the action detail value or, when that is empty, from the element
 * string.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class ClickViaLinkTextAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                    ActionDetailContext pCtx,
                    String pElement,
                    String pActionDetailValue,
                    BrowserActionRunner pRunner) {

        // The action detail value takes priority; the element string is used only when the value
        // is null or empty.
        String linkText = FlexCommonUtils.isNotEmpty(pActionDetailValue) ? pActionDetailValue : pElement;
        // Fails with the action key in the message when both sources are empty.
        requireValue(linkText, String.format("%s resolved to empty value", getActionKey()));
        pDriver.clickElementUsingJs(buildSelector(linkText, SelectorType.TEXT));
    }

    @Override
    public String getActionKey() {
        return "CLICK_VIA_LINK_TEXT";
    }
}
