package jaltenix.core.dataaccess.jdbc;

/**
 * Base of the data-access classes: each works on the one FlexTransaction it is given.
 */
public abstract class FlexDBAccess
{
    private final FlexTransaction mTransaction;

    public FlexDBAccess( FlexTransaction pTransaction )
    {
        mTransaction = pTransaction;
    }

    public FlexTransaction getTransaction()
    {
        return mTransaction;
    }
}
