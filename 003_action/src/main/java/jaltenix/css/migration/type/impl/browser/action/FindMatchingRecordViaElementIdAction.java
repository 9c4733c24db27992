package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;

/**
 * FIND_MATCHING_RECORD_VIA_ELEMENT_ID - from the start row upward, reads the element whose id is the
 * element with CSSREC_NO replaced by the row. The first row whose text or value equals the action
 * detail value becomes CSSREC_NO and the action's variable.
 */
public class FindMatchingRecordViaElementIdAction extends BaseBrowserAction {

    protected int getStartFrom(ActionDetailContext pCtx) {
        return 0;
    }

    @Override
    public void run(BrowserDriver pDriver,
                    ActionDetailContext pCtx,
                    String pElement,
                    String pActionDetailValue,
                    BrowserActionRunner pRunner) {
        requireElement(pElement);
        Frame frame = getCurrentFrame(pRunner);
        String expected = pActionDetailValue == null ? "" : pActionDetailValue.trim();
        for (int row = getStartFrom(pCtx); ; row++) {
            String selector = buildSelector(pElement.replace("CSSREC_NO", String.valueOf(row)), SelectorType.ID);
            // The rows end at the first id that is not on the page.
            if (!pDriver.elementExists(frame, selector)) {
                break;
            }
            String actual = pDriver.getElementTextOrValue(frame, selector);
            if (actual != null && expected.equals(actual.trim())) {
                pRunner.setGroovyVariable("CSSREC_NO", row);
                setVariableValue(String.valueOf(row));
                return;
            }
        }
        throw new MigrationException(getActionKey() + ": no record of " + pElement + " matches [" + expected + "]");
    }

    @Override
    public String getActionKey() {
        return "FIND_MATCHING_RECORD_VIA_ELEMENT_ID";
    }
}
