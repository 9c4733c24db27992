/*
 * Unchecked exception that keeps a message and the cause it wraps.
 */
package jaltenix.ff.common.core.exceptions;

public class FlexRuntimeException extends RuntimeException
{
    public FlexRuntimeException( String pMessage, Throwable pCause )
    {
        super( pMessage, pCause );
    }
}
