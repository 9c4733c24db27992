package jaltenix.core.dataaccess.utils;

import graphql.schema.DataFetchingEnvironment;

/**
 * Per-thread state of the current request: the user it runs for and the GraphQL fetch under way.
 */
public class FlexCoreContext {

    private static final FlexCoreContext sSingleton = new FlexCoreContext();

    private record GraphqlExecution(boolean external, DataFetchingEnvironment environment) {
    }

    private final ThreadLocal<String> mCurrentUser = new ThreadLocal<>();
    private final ThreadLocal<GraphqlExecution> mGraphqlExecution = new ThreadLocal<>();

    private FlexCoreContext() {
    }

    public static FlexCoreContext singleton() {
        return sSingleton;
    }

    public String getCurrentUser() {
        return mCurrentUser.get();
    }

    public void setCurrentUser(String pUser) {
        mCurrentUser.set(pUser);
    }

    public void initiateGraphqlExecution(boolean pExternal, DataFetchingEnvironment pEnvironment) {
        mGraphqlExecution.set(new GraphqlExecution(pExternal, pEnvironment));
    }

    public void endGraphqlExecution() {
        mGraphqlExecution.remove();
    }

    /**
     * The environment of the fetch under way on this thread, or null outside one.
     */
    public DataFetchingEnvironment getGraphqlEnvironment() {
        GraphqlExecution execution = mGraphqlExecution.get();
        return execution == null ? null : execution.environment();
    }
}
