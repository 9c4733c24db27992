/*
 * Unchecked, so migration code may throw it and its subclasses without declaring them.
 */
package jaltenix.css.migration.exception;

/**
 * A migration step cannot go on.
 */
public class MigrationException extends RuntimeException {

    public MigrationException(String pMessage) {
        super(pMessage);
    }

    public MigrationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
