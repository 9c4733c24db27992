package jaltenix.css.migration.type;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The engine of a migration step: runs each level action of the migration over each record,
 * handing every action detail its value. Subclasses say what an action detail does.
 */
public abstract class MigrationStepType {

    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationStepType.class.getName());

    private final CSSEnvironment mEnvironment;
    private final MigrationGroovyBinding mGroovyBinding;
    private final MigrationObject mMigrationObject;
    private final MigrationExecutionContext mExecutionContext;

    /**
     * A record on the path from the top level to the record being processed, with its number.
     */
    public record RecordTreeContext(DataRecord record, int recordNumber) {
    }

    /**
     * How the engine goes on after a record's action details.
     */
    public enum ActionDetailHandling {
        CONTINUE
    }

    protected MigrationStepType(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
                                MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        mEnvironment = pEnvironment;
        mGroovyBinding = pGroovyBinding;
        mMigrationObject = pMigrationObject;
        mExecutionContext = pExecutionContext;
    }

    /**
     * Runs the step over the records: beforeMetadataProcessing, then for each record each level
     * action of each level, and cleanup at the end whatever happens.
     */
    public void run(MigrationStep pStep, List<DataRecord> pRecords) {
        final String methodName = "run";
        LOG.logFinerEntering(methodName, pRecords.size());
        try {
            beforeMetadataProcessing(pStep);
            for (int i = 0; i < pRecords.size(); i++) {
                List<RecordTreeContext> path = List.of(new RecordTreeContext(pRecords.get(i), i));
                for (MigrationLevel level : mMigrationObject.getMigrationLevels()) {
                    for (LevelAction levelAction : level.getLevelActions()) {
                        processRecordLevel(pRecords.get(i), pRecords, levelAction, level, path, false);
                    }
                }
            }
        } finally {
            cleanup();
        }
        LOG.logFinerExiting(methodName);
    }

    protected void beforeMetadataProcessing(MigrationStep pStep) {
    }

    protected abstract void cleanup();

    protected abstract ActionDetailResponse processActionDetail(ActionDetailContext pCtx, @Nullable String pActionDetailValue);

    /**
     * Sets CSSREC_NO to the record's number, then hands each action detail, in sequence order, its
     * value.
     */
    protected ActionDetailHandling processRecordLevel(DataRecord pRecord, List<DataRecord> pAllRecords, LevelAction pLevelAction,
                                                      MigrationLevel pLevel, List<RecordTreeContext> pRecordPath, boolean pPostProcess) {
        setGroovyVariable("CSSREC_NO", pRecordPath.get(pRecordPath.size() - 1).recordNumber());
        List<ActionDetail> details = pLevelAction.getActionDetails().stream()
                .sorted(Comparator.comparing(ActionDetail::getSequenceNo, Comparator.nullsLast(Comparator.naturalOrder())))
                .toList();
        for (ActionDetail detail : details) {
            processActionDetail(new ActionDetailContext(detail, pRecord, this::runGroovy), resolveActionDetailValue(detail, pRecord));
        }
        return ActionDetailHandling.CONTINUE;
    }

    /**
     * The record's cssField value where the detail names one, else its constantValue.
     */
    @Nullable
    protected String resolveActionDetailValue(ActionDetail pDetail, @Nullable DataRecord pRecord) {
        if (FlexCommonUtils.isNotEmpty(pDetail.getCssField())) {
            Object value = pRecord == null ? null : pRecord.getRecordFieldValue(pDetail.getCssField(), null);
            return value == null ? null : value.toString();
        }
        return pDetail.getConstantValue();
    }

    protected Object runGroovy(String pExpression) {
        return mGroovyBinding.evaluate(pExpression);
    }

    protected void setGroovyVariable(String pName, Object pValue) {
        mGroovyBinding.setVariable(pName, pValue);
    }

    protected CSSEnvironment getEnvironment() {
        return mEnvironment;
    }

    protected MigrationObject getMigrationObject() {
        return mMigrationObject;
    }

    protected MigrationExecutionContext getExecutionContext() {
        return mExecutionContext;
    }
}
