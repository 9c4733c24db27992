/*
 * Unchecked exception that carries only a message.
 */
package jaltenix.core.dataaccess.exceptions;

public class FlexFrameworkException extends RuntimeException
{
    public FlexFrameworkException( String pMessage )
    {
        super( pMessage );
    }
}
