package jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action;

import jaltenix.css.migration.playwright.BrowserDriver;

/**
 * Tells whether the EBS home page is the new UI, and keeps the answer until clear(). The new UI's
 * home page holds the navigator element whose id is "ebsNavigator"; the old home page has none.
 */
public final class IsNewEbsUiFieldFunctionAction {

    private static final String NEW_UI_ELEMENT = "//*[@id='ebsNavigator']";

    private static volatile Boolean sIsNewEbsUi;

    private IsNewEbsUiFieldFunctionAction() {
    }

    public static void clear() {
        sIsNewEbsUi = null;
    }

    /**
     * Reads the current page only when nothing is cached.
     */
    public static boolean detectAndCache(BrowserDriver pDriver) {
        if (sIsNewEbsUi == null) {
            sIsNewEbsUi = pDriver.elementExists(null, NEW_UI_ELEMENT);
        }
        return sIsNewEbsUi;
    }

    public static boolean isNewEbsUi() {
        return Boolean.TRUE.equals(sIsNewEbsUi);
    }
}
