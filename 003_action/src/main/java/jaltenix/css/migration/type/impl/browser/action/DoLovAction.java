/*
 * Fills in a LOV. It opens the LOV from the link whose onclick contains the configured snippet,
 * types the detail value into the search field and presses lovBtnGo. It then finds the row whose
 * check element matches the value and clicks that row. A local flag fixed to false means the popup
 * path runs, and both paths end in runLovInFrame. runLovInFrame delegates matching to
 * FindMatchingRecordViaElementIdAction and reads the matched row index back from the runner's
 * CSSREC_NO variable, which run restores in a finally block.
 */
package jaltenix.css.migration.type.impl.browser.action;

import com.microsoft.playwright.Frame;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.BrowserSelectorUtils;
import jaltenix.css.migration.playwright.SelectorType;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.ff.common.core.logging.FlexLogger;

public class DoLovAction extends BaseBrowserAction {
  private static final FlexLogger LOG = FlexLogger.getLogger(DoLovAction.class.getName());
  /**
   * Matches the LOV iframe only inside a popup div whose aria-hidden is 'false', so the iframe of
   * a hidden popup opened earlier is not picked.
   */
  private static final String LOV_VISIBLE_IFRAME_LOCATOR =
      "xpath=//iframe[contains(@id,'iframelovPopUp')]" +
          "//ancestor::div[contains(@id,'popuplovPopUp') and @aria-hidden='false']" +
          "//descendant::iframe[contains(@id,'iframelovPopUp')]";

  @Override
  public void run(BrowserDriver pDriver, ActionDetailContext pCtx, String pElement, String pActionDetailValue, BrowserActionRunner pRunner) {
    final ActionDetail actionDetail = pCtx.actionDetail();
    // Captured before anything else because row matching overwrites CSSREC_NO. If
    // getGroovyVariable returns null, toString() throws here.
    final String originalCssRecNo = pRunner.getGroovyVariable("CSSREC_NO").toString();
    final String actionDetailValue = pActionDetailValue != null ? pActionDetailValue : "";
    // Fixed to false, so runPopupLov is the path taken and runInPageLov is unreachable as written.
    final boolean useInPageLov = false;
    // The onclick snippet is evaluated first, and any CSSREC_NO reference left in the result is
    // then replaced with the captured index.
    final String onclick = resolveCssRecNo(evalLovMetadata(pCtx, actionDetail.getLovOnclickInc()),
        originalCssRecNo);
    final String lovUrlInc = evalLovMetadata(pCtx, actionDetail.getLovUrlInc());
    // trim() throws if no LOV search element name is configured.
    final String searchSelector = buildSelector(actionDetail.getLovSearchElementName().trim(),
        SelectorType.NAME);
    try {
      if (useInPageLov) {
        this.runInPageLov(pDriver, pCtx, actionDetail, pRunner, onclick, lovUrlInc,
            searchSelector, actionDetailValue);
      } else {
        this.runPopupLov(pDriver, pCtx, actionDetail, pRunner, onclick, lovUrlInc,
            searchSelector, actionDetailValue);
      }
      pDriver.waitForTimeout(1000);
      pDriver.waitForLoad();
    } finally {
      // Puts back the index from before this action even when a step throws, so later actions see
      // the outer row number.
      pRunner.setGroovyVariable("CSSREC_NO", originalCssRecNo);
    }
  }

  /**
   * Clicks the opener in the page and waits for a visible LOV iframe. It then takes the frame that
   * waitForFrameContaining finds for the LovElementIdExist selector and lovUrlInc, with a 30_000
   * limit.
   */
  private void runInPageLov(BrowserDriver pDriver, ActionDetailContext pCtx, ActionDetail pDetail,
                            BrowserActionRunner pRunner, String pOnclick, String pLovUrlInc,
                            String pSearchSelector, String pActionDetailValue) {
    final String lovOpenSelector = buildLovOpenOnclickSelector(pOnclick);
    LOG.logFiner("runInPageLov", "Opening LOV using selector [{0}]", new Object[]{lovOpenSelector});
    pDriver.clickElement(this.buildSelector(lovOpenSelector, SelectorType.RAW));
    pDriver.waitForLoad();
    pDriver.waitElementExists(this.buildSelector(LOV_VISIBLE_IFRAME_LOCATOR, SelectorType.RAW));
    final String existSel = this.buildSelector(pDetail.getLovElementIdExist().trim(),
        SelectorType.ID);
    final Frame lovFrame = pDriver.waitForFrameContaining(existSel, pLovUrlInc, 30_000);
    this.runLovInFrame(pDriver, pCtx, pDetail, pRunner, lovFrame, pSearchSelector, pActionDetailValue);
  }

  /**
   * Opens the LOV in a separate window, waits for the frame that holds the search field, runs the
   * search and selection there, and switches back to the previous page. If a step throws, the
   * switch back is not reached.
   */
  private void runPopupLov(BrowserDriver pDriver, ActionDetailContext pCtx, ActionDetail pDetail,
                           BrowserActionRunner pRunner, String pOnclick, String pLovUrlInc,
                           String pSearchSelector, String pActionDetailValue) {
    final String lovOpenSelector = buildLovOpenOnclickSelector(pOnclick);
    LOG.logFiner("runPopupLov", "Opening LOV using selector [{0}]", new Object[]{lovOpenSelector});
    pDriver.waitForLoad();
    pDriver.waitForTimeout(500);
    pDriver.openLovWindow(this.buildSelector(lovOpenSelector, SelectorType.RAW));
    final Frame lovFrame = pDriver.waitForFrameContaining(pSearchSelector, pLovUrlInc, 30_000);
    this.runLovInFrame(pDriver, pCtx, pDetail, pRunner, lovFrame, pSearchSelector, pActionDetailValue);
    pDriver.switchBackToPreviousPage();
  }

  private void runLovInFrame(BrowserDriver pDriver, ActionDetailContext pCtx, ActionDetail pDetail,
                             BrowserActionRunner pRunner, Frame pLovFrame, String pSearchSelector,
                             String pActionDetailValue) {
    // Keystrokes are sent only when getSendAsKeystrokes is Boolean.TRUE, so a null flag means a
    // plain value set.
    pDriver.setElementValue(pLovFrame, pSearchSelector, pActionDetailValue,
        Boolean.TRUE.equals(pDetail.getSendAsKeystrokes()));
    pDriver.clickElement(pLovFrame, this.buildSelector("lovBtnGo", SelectorType.ID));
    pDriver.waitForTimeout(1000);
    pDriver.waitForLoad();
    final String checkElementId = pDetail.getLovCheckValElementId().trim();
    // Never null here, because run replaces a null value with an empty string.
    final String expectedValue = pActionDetailValue.trim();
    final FindMatchingRecordViaElementIdAction findMatchingRecordAction =
        new FindMatchingRecordViaElementIdAction();
    // Points the matching action at the LOV frame so that its search runs inside the LOV and not
    // on the main page.
    findMatchingRecordAction.setFrame(pLovFrame);
    findMatchingRecordAction.run(pDriver, pCtx, checkElementId, expectedValue, pRunner);
    final String matchedRowIndex = pRunner.getGroovyVariable("CSSREC_NO").toString();
    this.setVariableValue(matchedRowIndex);
    final String selectLovRow =
        "//*[contains(@onclick,\"_LovInputQSF('N1','" + matchedRowIndex + "')\")]";
    pDriver.clickElement(pLovFrame, this.buildSelector(selectLovRow, SelectorType.RAW));
  }

  /**
   * Embeds the snippet with xpathLiteral in a substring test on anchor onclick attributes.
   */
  static String buildLovOpenOnclickSelector(String pOnclickSnippet) {
    return "//a[contains(@onclick," + BrowserSelectorUtils.xpathLiteral(pOnclickSnippet) + ")]";
  }

  /**
   * Returns null for null, and returns the trimmed text for blank or plain values. Text evaluated
   * by Groovy has its result trimmed, and a null result stays null. Example: "  abc " returns
   * "abc" without evaluation.
   */
  static String evalLovMetadata(ActionDetailContext pCtx, String pRaw) {
    if (pRaw == null) {
      return null;
    }
    final String trimmed = pRaw.trim();
    if (trimmed.isEmpty()) {
      return trimmed;
    }
    // Only quoted or COMMON-prefixed values are Groovy expressions
    if (!trimmed.startsWith("\"") && !trimmed.startsWith("COMMON")) {
      return trimmed;
    }
    final Object result = pCtx.runGroovy().apply(trimmed);
    return result == null ? null : result.toString().trim();
  }

  /**
   * The two templated forms are replaced before the bare name, because replacing the bare name
   * first would leave ${COMMON.var('5')} behind. Example: with 5, "f(${COMMON.var('CSSREC_NO')})"
   * becomes "f(5)".
   */
  private static String resolveCssRecNo(String pValue, String pCssRecNo) {
    if (pValue == null) {
      return null;
    }
    String resolved = pValue.replace("${COMMON.var('CSSREC_NO')}", pCssRecNo);
    resolved = resolved.replace("${COMMON.var(\"CSSREC_NO\")}", pCssRecNo);
    return resolved.replace("CSSREC_NO", pCssRecNo);
  }

  @Override
  public String getActionKey() {
    return "DO_LOV";
  }
}
