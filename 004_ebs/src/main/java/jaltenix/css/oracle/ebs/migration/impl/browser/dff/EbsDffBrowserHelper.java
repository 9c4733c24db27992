/*
 * Drives the browser through descriptive flexfield entry. The context value is entered first and
 * the page load is awaited, so the fields for that context's segments exist before any segment is
 * filled by element id. Segments that could not be filled at once are held as DeferredDffSegment
 * and filled later by doDffDisabledSegments, which polls each one until it is enabled. Every value
 * passes through the migration's resolveValueAndSelector, so the selector and value finally used
 * can differ from the id and text given.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.dff;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.css.oracle.ebs.migration.impl.browser.OracleEBSBrowserMigration;

import java.util.List;

/**
 * Enters flexfield values on the page.
 */
public class EbsDffBrowserHelper {

    /**
     * Per-segment limit: 50 waits of 200 ms, then a 51st check at 10,000 ms throws if the segment
     * is still disabled.
     */
    private static final int ENABLE_WAIT_MILLIS = 10_000;
    private static final int POLL_MILLIS = 200;
    private static final int SETTLE_MILLIS = 500;

    public record DeferredDffSegment(String elementId, String value, int outputSegmentNum) {
    }

    /**
     * Enters the context value, then waits for the page to show that context's segments.
     */
    public void doDffContextValue(BrowserDriver pDriver, OracleEBSBrowserMigration pMigration, ActionDetailContext pCtx,
                                  String pElementId, String pValue) {
        doOutputDffSegmentValue(pDriver, pMigration, pCtx, pElementId, pValue);
        pDriver.waitForLoad();
    }

    public boolean isSegmentDisabled(BrowserDriver pDriver, String pElementId) {
        return pDriver.isElementDisabled(BrowserSelectorUtils.buildSelector(pElementId, SelectorType.ID));
    }

    public void doOutputDffSegmentValue(BrowserDriver pDriver, OracleEBSBrowserMigration pMigration, ActionDetailContext pCtx,
                                        String pElementId, String pValue) {
        ResolvedValue resolved = pMigration.resolveValueAndSelector(pValue, BrowserSelectorUtils.buildSelector(pElementId, SelectorType.ID));
        // Typed as keystrokes only when the action detail's flag is exactly TRUE; a null flag sets
        // the value directly.
        pDriver.setElementValue(resolved.selector(), resolved.value(), Boolean.TRUE.equals(pCtx.actionDetail().getSendAsKeystrokes()));
    }

    /**
     * Enters each deferred segment once it is enabled; one still disabled after the wait stops the
     * action.
     */
    public void doDffDisabledSegments(BrowserDriver pDriver, OracleEBSBrowserMigration pMigration, ActionDetailContext pCtx,
                                      List<DeferredDffSegment> pDeferred) {
        for (DeferredDffSegment segment : pDeferred) {
            // The condition re-reads the disabled state on each pass, so an enabled segment skips
            // the loop with no wait. waited counts only the sleeps, not the time spent in the
            // checks. The segments are handled in list order, and a timeout leaves the later
            // segments unfilled.
            for (int waited = 0; isSegmentDisabled(pDriver, segment.elementId()); waited += POLL_MILLIS) {
                if (waited >= ENABLE_WAIT_MILLIS) {
                    throw new MigrationException("Flexfield segment " + segment.elementId() + " stayed disabled");
                }
                pDriver.waitForTimeout(POLL_MILLIS);
            }
            doOutputDffSegmentValue(pDriver, pMigration, pCtx, segment.elementId(), segment.value());
        }
    }

    /**
     * Waits for the load and then a fixed 500 ms more, whatever the page does in that time.
     */
    public void waitForDffSettle(BrowserDriver pDriver) {
        pDriver.waitForLoad();
        pDriver.waitForTimeout(SETTLE_MILLIS);
    }
}
