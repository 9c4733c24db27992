/*
 * DO_DFF browser action that fills an EBS descriptive flexfield. It resolves the DFF value string,
 * and a planner built on the migration's shared DFF metadata service splits it into segments.
 * Context segments are set as they come, enabled segments are written straight away, and disabled
 * segments are collected and written after the loop. It then waits for the flexfield to settle.
 * The runner must be an OracleEBSBrowserMigration.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser.action;

import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.oracle.ebs.migration.impl.browser.OracleEBSBrowserMigration;
import jaltenix.css.oracle.ebs.migration.impl.browser.dff.EbsDffBrowserHelper;
import jaltenix.css.oracle.ebs.migration.impl.browser.dff.EbsDffBrowserSegmentPlanner;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DoDffAction extends BaseBrowserAction {

    private static final FlexLogger LOG = FlexLogger.getLogger(DoDffAction.class.getName());

    @Override
    public void run(BrowserDriver pDriver,
                    ActionDetailContext pCtx,
                    String pElement,
                    String pActionDetailValue,
                    BrowserActionRunner pRunner) {

        // Throws ClassCastException if the runner is any other type.
        OracleEBSBrowserMigration ebsMigration = (OracleEBSBrowserMigration) pRunner;
        String flexfieldName = pCtx.actionDetail().getFlexfieldName();
        String dffValue = resolveDffValue(pCtx, pRunner);
        doDff(pDriver, pCtx, ebsMigration, pElement, flexfieldName, dffValue);
    }

    protected void doDff(BrowserDriver pDriver,
                         ActionDetailContext pCtx,
                         OracleEBSBrowserMigration pMigration,
                         String pBrowserElement,
                         String pFlexfieldName,
                         String pDffValue) {

        String methodName = "doDff";
        LOG.logFinerEntering(methodName, pBrowserElement, pFlexfieldName, pDffValue);

        // An empty value returns before any planner or browser work, leaving the flexfield
        // untouched.
        if (FlexCommonUtils.isEmpty(pDffValue)) {
            return;
        }

        // The planner and helper are created anew on each call and keep no state between actions.
        EbsDffBrowserSegmentPlanner planner = new EbsDffBrowserSegmentPlanner(pMigration.getDffMetadataService());
        EbsDffBrowserHelper dffBrowserHelper = new EbsDffBrowserHelper();

        List<EbsDffBrowserSegmentPlanner.BrowserDffSegment> segments = planner.resolveSegmentsForBrowser(pFlexfieldName, pDffValue);
        List<EbsDffBrowserHelper.DeferredDffSegment> deferred = new ArrayList<>();

        for (EbsDffBrowserSegmentPlanner.BrowserDffSegment segment : segments) {
            // Each segment's element id is derived from the browser element and that segment's
            // output number.
            String elementId = EbsDffBrowserSegmentPlanner.buildSegmentElementId(pBrowserElement, segment.outputSegmentNum());
            LOG.logFine(methodName, "Processing segment. Prompt=[{0}], elementId=[{1}], Value=[{2}]", segment.prompt(), elementId, segment.value());
            // Context segments are written without checking whether they are disabled.
            if (segment.contextSegment()) {
                dffBrowserHelper.doDffContextValue(pDriver, pMigration, pCtx, elementId, segment.value());
                continue;
            }
            // Disabled segments are filled after the others, once they may have become enabled
            if (dffBrowserHelper.isSegmentDisabled(pDriver, elementId)) {
                deferred.add(new EbsDffBrowserHelper.DeferredDffSegment(elementId, segment.value(), segment.outputSegmentNum()));
                continue;
            }
            dffBrowserHelper.doOutputDffSegmentValue(pDriver, pMigration, pCtx, elementId, segment.value());
        }

        // Called even when no segment was deferred.
        dffBrowserHelper.doDffDisabledSegments(pDriver, pMigration, pCtx, deferred);
        dffBrowserHelper.waitForDffSettle(pDriver);
        LOG.logFinerExiting(methodName);
    }

    /**
     * With no constant value, the runner resolves the value as usual. With a constant value set,
     * the value must come from the record's cssField, trimmed, and the constant itself is never
     * returned.
     */
    private String resolveDffValue(ActionDetailContext pCtx, BrowserActionRunner pRunner) {
        if (FlexCommonUtils.isEmpty(pCtx.actionDetail().getConstantValue())) {
            return pRunner.resolveActionValue(pCtx);
        }
        String cssField = pCtx.actionDetail().getCssField();
        if (FlexCommonUtils.isNotEmpty(cssField) && pCtx.dataRecord() != null) {
            // An absent field reads as "", which counts as empty and leads to the exception below.
            String recordValue = (String) pCtx.dataRecord().getRecordFieldValue(cssField, "");
            if (FlexCommonUtils.isNotEmpty(recordValue)) {
                return recordValue.trim();
            }
        }
        // Reached when cssField is empty, there is no data record, or the record value is empty.
        throw new MigrationException("DO_DFF requires cssField value when constantValue is set. cssField=["
                + cssField
                + "] flexfield=[" + pCtx.actionDetail().getFlexfieldName()
                + "] sequenceNo=[" + pCtx.actionDetail().getSequenceNo() + "]");
    }

    @Override
    public String getActionKey() {
        return "DO_DFF";
    }
}
