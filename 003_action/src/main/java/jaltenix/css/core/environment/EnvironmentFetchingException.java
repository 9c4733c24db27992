package jaltenix.css.core.environment;

/**
 * A statement on the environment's database failed.
 */
public class EnvironmentFetchingException extends Exception {

    public EnvironmentFetchingException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
