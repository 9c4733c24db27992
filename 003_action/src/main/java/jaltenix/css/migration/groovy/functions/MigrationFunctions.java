package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.css.migration.exception.MigrationException;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The functions every migration's Groovy expressions may call, bound as COMMON.
 */
public class MigrationFunctions {

    private final MigrationFunctionsContext mContext;

    public MigrationFunctions(MigrationFunctionsContext pContext) {
        mContext = pContext;
    }

    public String getBindingName() {
        return "COMMON";
    }

    /**
     * Runs the query on the environment's database with pBinds bound in order; one map a row, keyed
     * by upper-case column label.
     */
    public List<LinkedHashMap<String, Object>> cmExecuteSQL(String pSql, Object... pBinds) {
        try {
            return mContext.getEnvironment().fetchDataForSql(pSql, LinkedHashMap::new, pBinds);
        } catch (EnvironmentConnectionException | EnvironmentFetchingException e) {
            throw new MigrationException("cmExecuteSQL failed: " + e.getMessage(), e);
        }
    }
}
