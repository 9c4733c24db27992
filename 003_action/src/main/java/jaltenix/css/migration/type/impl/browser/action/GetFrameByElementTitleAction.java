/*
 * Finds a frame by its title attribute and makes it the runner's current frame for later actions.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * GET_FRAME_BY_ELEMENT_TITLE - get frame by title attribute and set current frame.
 */
public class GetFrameByElementTitleAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        // xpathLiteral turns the trimmed title into an XPath string literal, and both branches
        // below reuse it.
        String literal = xpathLiteral(pElement.trim());
        // The union matches both frame and iframe hosts with the same title. The xpath= prefix is
        // written here directly instead of going through buildSelector.
        String frameSelector = "xpath=//frame[@title=" + literal + "] | //iframe[@title=" + literal + "]";

        Frame frame = pDriver.waitForFrameBySelector(frameSelector);
        pRunner.setCurrentFrame(frame);
    }

    @Override
    public String getActionKey() {
        return "GET_FRAME_BY_ELEMENT_TITLE";
    }
}
