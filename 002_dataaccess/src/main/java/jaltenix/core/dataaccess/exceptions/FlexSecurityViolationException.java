/*
 * Unchecked exception that carries only a message.
 */
package jaltenix.core.dataaccess.exceptions;

public class FlexSecurityViolationException extends RuntimeException
{
    public FlexSecurityViolationException( String pMessage )
    {
        super( pMessage );
    }
}
