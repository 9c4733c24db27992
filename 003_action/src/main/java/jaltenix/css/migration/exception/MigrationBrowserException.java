package jaltenix.css.migration.exception;

/**
 * The browser could not do what a migration step asked of it.
 */
public class MigrationBrowserException extends MigrationException {

    public MigrationBrowserException(String pMessage) {
        super(pMessage);
    }

    public MigrationBrowserException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
