/*
 * Builds the Groovy variables and function sets for Oracle EBS migration steps on top of the base
 * factory. getDefaultVariables adds values over the base defaults in a fixed order: EBS connection
 * values, an optional FUNCTION_NAME, the execution context's replacement tokens, then language
 * settings. Because of that order, later values overwrite earlier keys. getFunctionSets appends
 * the EBS function set to the base sets.
 */
package jaltenix.css.oracle.ebs.migration;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBindingFactory;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.plugin.ExecutionContext;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OracleEBSMigrationBindingFactory extends MigrationGroovyBindingFactory<OracleEBSEnvironment>
{
  private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSMigrationBindingFactory.class.getName());

  public OracleEBSMigrationBindingFactory(
    final MetadataCache pMetadataCache,
    final ExecutionContext pExecutionContext)
  {
    super(pMetadataCache, pExecutionContext);
  }

  @Override
  protected Map<String, Object> getDefaultVariables(MigrationStep pStep, MigrationObject pMigration, OracleEBSEnvironment pEnvironment)
  {
    final String methodName = "getDefaultVariables";

    Map<String, Object> defaults = super.getDefaultVariables(pStep, pMigration, pEnvironment);

    // Add all EBS-specific groovy defaults
    defaults.put("EBS_USER", pEnvironment.getAppUsername());
    defaults.put("EBS_URL", pEnvironment.getAppUrl());
    // Fixed values, so every step's scripts see the new EBS UI and a non-IE browser.
    defaults.put("IS_NEW_EBS_UI", true);
    defaults.put("IS_IE", false);

    // Each link of the step chain is checked because any may be null; if one is missing,
    // FUNCTION_NAME is simply not set.
    if (pStep != null && pStep.getModuleStep() != null && pStep.getModuleStep().getBaseTopLevelStepObject() != null)
    {
      Map<String, Serializable> additionalProperties = pStep.getModuleStep().getBaseTopLevelStepObject().getAdditionalPropertyValuesMap();

      if (additionalProperties.containsKey("internalFunctionName"))
      {
        defaults.put("FUNCTION_NAME", additionalProperties.get("internalFunctionName"));
      }
    }

    MigrationExecutionContext context = (MigrationExecutionContext) this.getExecutionContext();
    // Tokens are added after the EBS defaults, so a token named EBS_USER, EBS_URL or FUNCTION_NAME
    // replaces the value set above. The execution context must be a MigrationExecutionContext for
    // this cast to hold.
    defaults.putAll(context.getReplacementTokens()); // Add all replacement tokens for groovy

    // US is the fallback only when neither the base defaults nor the tokens supplied Language.
    if (!defaults.containsKey("Language"))
    {
      defaults.put("Language", "US");
    }

    try
    {
      // Looked up after Language is settled, so NLSLanguage always matches the final Language
      // value. A lookup failure aborts the binding as an unchecked FlexRuntimeException.
      defaults.put("NLSLanguage", pEnvironment.getLanguageDisplayName((String) defaults.get("Language")));
    }
    catch (EnvironmentConnectionException | EnvironmentFetchingException pE)
    {
      throw new FlexRuntimeException("Failed to retrieve NLSLanguage for " + defaults.get("Language"), pE);
    }

    if (LOG.isFiner()) LOG.logFiner(methodName, "Language {0}, NLSLanguage {1}", defaults.get("Language"), defaults.get("NLSLanguage"));

    return defaults;
  }

  @Override
  protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext)
  {
    List<MigrationFunctions> functionSets = super.getFunctionSets(pContext);
    // Added last, after all base function sets.
    functionSets.add(new MigrationOracleEBSFunctions(pContext));

    return functionSets;
  }
}
