/*
 * Unchecked exception whose message names the missing field, e.g. "Missing required input: key".
 */
package jaltenix.core.dataaccess.exceptions;

public class FlexMissingRequiredInputException extends RuntimeException
{
    public FlexMissingRequiredInputException( String pField )
    {
        super( "Missing required input: " + pField );
    }
}
