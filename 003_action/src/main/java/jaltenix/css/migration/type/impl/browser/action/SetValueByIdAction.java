/*
 * Sets a field found by id, letting the runner resolve both the value and the selector first. When
 * the resolved value is empty, it clears the field instead.
 */
package jaltenix.css.migration.type.impl.browser.action;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

public class SetValueByIdAction extends BaseBrowserAction {

    /**
     * Used only for the finest-level trace written when a field is cleared.
     */
    private static final FlexLogger LOG =
            FlexLogger.getLogger(SetValueByIdAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        // The runner gets the raw detail value and an ID selector and returns the pair used below,
        // so every later step reads from ResolvedValue, not from the method arguments.
        ResolvedValue result = pRunner.resolveValueAndSelector(
                pActionDetailValue,
                buildSelector(pElement, SelectorType.ID));

        String value = result.value();
        String selector = result.selector();

        // An empty resolved value clears the field and returns early, so setElementValue never
        // gets an empty string. Otherwise Boolean.TRUE.equals turns a null SendAsKeystrokes into
        // false, so keystroke entry happens only when that flag is explicitly true.
        if (FlexCommonUtils.isEmpty(value)) {
            LOG.logFinest("SetValueByIdAction",
                    "Resolved value empty - clearing element [{0}]",
                    new Object[]{selector});
            pDriver.clearElement(selector);
            return;
        }

        // Check sendAsKeystrokes
        pDriver.setElementValue(
                selector, value, Boolean.TRUE.equals(pCtx.actionDetail().getSendAsKeystrokes()));
    }

    @Override
    public String getActionKey() {
        return "SET_VALUE_BY_ID";
    }
}
