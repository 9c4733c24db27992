/*
 * Clicks the button located by title, built from the required element text, inside the runner's
 * current frame. Unlike the frameless title click, the selector is resolved against that frame,
 * and a missing element fails before the frame is fetched.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

public class ClickViaButtonTitleCloseFrameAction extends BaseBrowserAction {
  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    this.requireElement(pElement);
    Frame frame = getCurrentFrame(pRunner);
    String selector = buildSelector(pElement, SelectorType.BUTTON_TITLE);
    pDriver.clickElement(frame, selector);
  }

  @Override
  public String getActionKey() {
    return "CLICK_VIA_BUTTON_TITLE_CLOSE_FRAME";
  }
}
