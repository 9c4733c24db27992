package jaltenix.css.migration.groovy;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.cache.MetadataCache;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.migration.groovy.functions.MigrationFunctionsContext;
import jaltenix.css.plugin.ExecutionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the Groovy binding of a migration step: the default variables, and each function set
 * under its binding name. Subclasses add the variables and function sets of their environment.
 */
public class MigrationGroovyBindingFactory<E extends CSSEnvironment> {

    private final ExecutionContext mExecutionContext;

    public MigrationGroovyBindingFactory(MetadataCache pMetadataCache, ExecutionContext pExecutionContext) {
        mExecutionContext = pExecutionContext;
    }

    public MigrationGroovyBinding createBinding(MigrationStep pStep, MigrationObject pMigration, E pEnvironment) {
        MigrationGroovyBinding binding = new MigrationGroovyBinding(getDefaultVariables(pStep, pMigration, pEnvironment));
        for (MigrationFunctions functions : getFunctionSets(new MigrationFunctionsContext(pEnvironment))) {
            binding.setVariable(functions.getBindingName(), functions);
        }
        return binding;
    }

    /**
     * A new, mutable map for subclasses to add to.
     */
    protected Map<String, Object> getDefaultVariables(MigrationStep pStep, MigrationObject pMigration, E pEnvironment) {
        return new HashMap<>();
    }

    /**
     * A new, mutable list that holds the COMMON set; subclasses append theirs.
     */
    protected List<MigrationFunctions> getFunctionSets(MigrationFunctionsContext pContext) {
        List<MigrationFunctions> functionSets = new ArrayList<>();
        functionSets.add(new MigrationFunctions(pContext));
        return functionSets;
    }

    protected ExecutionContext getExecutionContext() {
        return mExecutionContext;
    }
}
