/*
 * Runs an Oracle EBS API procedure once for each migrated record at levels that name one.
 * processRecordLevel stores the level's API name, clears the parameter map and lets the base class
 * handle the record, while processActionDetail adds each API-bound detail to the map. Afterwards
 * it calls executeAPIProcedure and passes the output to copyOutputValuesToParentFields, which
 * writes chosen values into Groovy variables. The two fields hold the state of one record at a
 * time and are reset at the start of each record.
 */
package jaltenix.css.oracle.ebs.migration.impl.api;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.oracle.ebs.environment.OracleApiSessionContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.environment.ProcedureParameterValue;
import jaltenix.css.report.process.datafetching.DataRecord;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class OracleEBSAPIMigration extends MigrationStepType
{
  private final static FlexLogger LOG = FlexLogger.getLogger(OracleEBSAPIMigration.class.getName());

  /**
   * Keyed by API field name, in the order details were first added. A second detail with the same
   * name replaces the value but keeps the first position.
   */
  private final LinkedHashMap<String, ProcedureParameterValue> mCurrentRecordParameterValues = new LinkedHashMap<>();
  private String mCurrentLevelAPIName = null;

  public OracleEBSAPIMigration(
    final CSSEnvironment pEnvironment,
    final MigrationGroovyBinding pGroovyBinding,
    final MigrationObject pMigrationObject,
    final MigrationExecutionContext pExecutionContext,
    final List<IMigrationStepInstrumentation> pInstrumentation)
  {
    super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
  }

  @Override
  protected ActionDetailResponse processActionDetail(final ActionDetailContext pCtx, @Nullable final String pActionDetailValue)
  {
    // Only details with a parameter mode are treated as API parameters. Other details are not
    // recorded and still get an empty response.
    if (FlexCommonUtils.isNotEmpty(pCtx.actionDetail().getApiInOut()))
    {
      final String parameterMode = pCtx.actionDetail().getApiInOut();
      final String parameterCode = pCtx.actionDetail().getApiFieldName();
      final String parameterDataType = pCtx.actionDetail().getApiFieldType();
      final String copyToParentField = pCtx.actionDetail().getCopyToParentfield();

      mCurrentRecordParameterValues.put(parameterCode,
        new ProcedureParameterValue(pActionDetailValue, parameterDataType, parameterMode, copyToParentField));
    }

    return new ActionDetailResponse();
  }

  @Override
  protected MigrationStepType.ActionDetailHandling processRecordLevel(final DataRecord pRecord,
    final List<DataRecord> pAllRecords,
    final LevelAction pLevelAction,
    final MigrationLevel pLevel,
    final List<RecordTreeContext> pRecordPath,
    final boolean pPostProcess)
  {
    // Set before delegating so executeAPIProcedure sees this level's API name; clearing drops the
    // previous record's parameters.
    mCurrentLevelAPIName = pLevelAction.getOracleApiName();
    mCurrentRecordParameterValues.clear();
    MigrationStepType.ActionDetailHandling resultHandling = super.processRecordLevel(pRecord, pAllRecords, pLevelAction, pLevel, pRecordPath, pPostProcess);

    if (FlexCommonUtils.isNotEmpty(mCurrentRecordParameterValues)) // Only execute procedure if there are fields to update
    {
      // If the level action has no API name, executeAPIProcedure returns an empty map and nothing
      // is copied.
      copyOutputValuesToParentFields(executeAPIProcedure());
    }

    return resultHandling;
  }

  protected void copyOutputValuesToParentFields(final Map<String, String> pOutputParamValues)
  {
    final String methodName = "copyOutputValuesToParentFields";
    // Covers the empty map returned when no API name is configured.
    if (FlexCommonUtils.isEmpty(pOutputParamValues)) return;

    for (Map.Entry<String, String> entry : pOutputParamValues.entrySet())
    {
      String paramCode = entry.getKey();
      String paramValue = entry.getValue();

      // Outputs are skipped when their code was not a recorded parameter or their parameter has no
      // copyToParentField. Example: an output for code P whose parameter has copyToParentField
      // "TARGET" sets the Groovy variable TARGET to P's returned value.
      ProcedureParameterValue procedureParameter = mCurrentRecordParameterValues.get(paramCode);
      if (procedureParameter != null && FlexCommonUtils.isNotEmpty(procedureParameter.copyToParentField()))
      {
        LOG.logFine(methodName, "Setting parent field {0} to {1} from API parameter {2}",
          procedureParameter.copyToParentField(), paramValue, paramCode);
        setGroovyVariable(procedureParameter.copyToParentField(), paramValue);
      }
    }
  }

  @Override
  protected void cleanup()
  {

  }

  private OracleApiSessionContext buildApiSessionContext()
  {
    final String methodName = "buildApiSessionContext";
    // Evaluating the bare name as a script returns the value the binding factory stored under
    // EBS_USER. An empty or missing user stops the migration with a RuntimeException.
    final String ebsUserName = (String) runGroovy("EBS_USER");
    if (FlexCommonUtils.isEmpty(ebsUserName))
    {
      throw new RuntimeException("EBS Application user is required for Oracle API Migrations. EBS_USER missing from execution variables.");
    }

    // Not checked here, so a null responsibility is passed on as it is.
    final String responsibilityName = (String) runGroovy("RESPONSIBILITY_NAME");
    final String coreModuleName = getMigrationObject().getCoreModuleName();
    LOG.logFiner(methodName, "Built API session context for user {0}, responsibility {1}, module {2}", ebsUserName, responsibilityName, coreModuleName);
    return new OracleApiSessionContext(ebsUserName, responsibilityName, coreModuleName);
  }

  protected Map<String, String> executeAPIProcedure()
  {
    String methodName = "executeAPIProcedure";
    LOG.logFinerEntering(methodName, mCurrentLevelAPIName);
    // Empty when the level action has no oracleApiName. The empty immutable map then makes
    // copyOutputValuesToParentFields do nothing.
    if (FlexCommonUtils.isEmpty(mCurrentLevelAPIName))
    {
      LOG.logFiner(methodName, "Skipping API execution; no oracleApiName configured for level action");
      LOG.logInfoExiting(methodName, 0);
      return Map.of();
    }

    // The cast assumes this step runs against an OracleEBSEnvironment.
    OracleEBSEnvironment environment = (OracleEBSEnvironment) getEnvironment();
    try
    {
      final OracleApiSessionContext sessionContext = buildApiSessionContext();
      LOG.logFiner(methodName, "Executing API procedure {0} with parameters {1}", mCurrentLevelAPIName, mCurrentRecordParameterValues);
      // Runs the procedure with the collected parameters, the user, responsibility and module
      // session, and the replacement tokens. copyOutputValuesToParentFields looks up the returned
      // keys as parameter codes.
      final Map<String, String> outputValues = environment.executeCallableStatement(
        mCurrentLevelAPIName,
        mCurrentRecordParameterValues,
        sessionContext,
        getExecutionContext().getReplacementTokens());
      LOG.logFinerExiting(methodName, outputValues.size());
      return outputValues;
    }
    catch (EnvironmentConnectionException | EnvironmentFetchingException e)
    {
      LOG.logSevere(methodName, e, "Failed to execute API procedure {0} with parameters {1}", mCurrentLevelAPIName, mCurrentRecordParameterValues);
      // Checked environment errors become an unchecked RuntimeException, so processing of the
      // record stops here.
      throw new RuntimeException(e);
    }
  }
}
