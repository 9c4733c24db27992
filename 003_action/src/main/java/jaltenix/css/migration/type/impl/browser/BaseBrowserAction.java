package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

/**
 * A browser action, run for an action detail whose browser action key is getActionKey(). A new
 * instance runs each time; a value it sets is stored in the detail's variable.
 */
public abstract class BaseBrowserAction {

    private Frame mFrame;
    private String mVariableValue;

    public abstract void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner);

    public abstract String getActionKey();

    protected void requireElement(String pElement) {
        requireValue(pElement, getActionKey() + " requires a browser element");
    }

    protected void requireValue(String pValue, String pMessage) {
        if (FlexCommonUtils.isEmpty(pValue)) {
            throw new MigrationException(pMessage);
        }
    }

    protected String buildSelector(String pValue, SelectorType pType) {
        return BrowserSelectorUtils.buildSelector(pValue, pType);
    }

    protected String xpathLiteral(String pValue) {
        return BrowserSelectorUtils.xpathLiteral(pValue);
    }

    /**
     * The frame set on this action, else the runner's current frame.
     */
    protected Frame getCurrentFrame(BrowserActionRunner pRunner) {
        return mFrame != null ? mFrame : pRunner.getCurrentFrame();
    }

    public void setFrame(Frame pFrame) {
        mFrame = pFrame;
    }

    protected void setVariableValue(String pValue) {
        mVariableValue = pValue;
    }

    public String getVariableValue() {
        return mVariableValue;
    }
}
