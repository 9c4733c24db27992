package jaltenix.css.oracle.ebs.migration;

import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;

/**
 * The function set of EBS migrations, bound as EBS beside COMMON.
 */
public class MigrationOracleEBSFunctions extends MigrationFunctions
{
  public MigrationOracleEBSFunctions(final MigrationFunctionsContext pContext)
  {
    super(pContext);
  }

  @Override
  public String getBindingName()
  {
    return "EBS";
  }
}
