package jaltenix.css.migration.groovy.functions;

import jaltenix.css.core.environment.CSSEnvironment;

/**
 * What the function sets of a binding work on.
 */
public class MigrationFunctionsContext {

    private final CSSEnvironment mEnvironment;

    public MigrationFunctionsContext(CSSEnvironment pEnvironment) {
        mEnvironment = pEnvironment;
    }

    public CSSEnvironment getEnvironment() {
        return mEnvironment;
    }
}
