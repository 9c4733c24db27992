/*
 * Waits for a frame whose host element matches an id selector and makes it the runner's current
 * frame. Later actions that ask the runner for the current frame, such as SET_VALUE_BY_NAME, then
 * work inside it. The frame is stored on pRunner, which is shared across actions, not on this
 * object.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * GET_FRAME_BY_ELEMENT_ID - get frame by ID and set current frame.
 */
public class GetFrameByElementIdAction extends BaseBrowserAction {

    @Override
    public void run(BrowserDriver pDriver,
                     ActionDetailContext pCtx,
                     String pElement,
                     String pActionDetailValue,
                     BrowserActionRunner pRunner) {
        requireElement(pElement);
        String frameSelector = buildSelector(pElement, SelectorType.ID);

        Frame frame = pDriver.waitForFrameBySelector(frameSelector);
        pRunner.setCurrentFrame(frame);
    }

    @Override
    public String getActionKey() {
        return "GET_FRAME_BY_ELEMENT_ID";
    }
}
