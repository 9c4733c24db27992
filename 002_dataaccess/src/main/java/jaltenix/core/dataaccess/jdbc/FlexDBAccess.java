package jaltenix.core.dataaccess.jdbc;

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
