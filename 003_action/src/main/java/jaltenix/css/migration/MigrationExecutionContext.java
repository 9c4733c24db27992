package jaltenix.css.migration;

import jaltenix.css.plugin.ExecutionContext;

import java.util.Map;

/**
 * The context of a migration run: its replacement tokens, which become Groovy variables.
 */
public class MigrationExecutionContext extends ExecutionContext {

    private final Map<String, String> mReplacementTokens;

    public MigrationExecutionContext(Map<String, String> pReplacementTokens) {
        mReplacementTokens = pReplacementTokens;
    }

    public Map<String, String> getReplacementTokens() {
        return mReplacementTokens;
    }
}
