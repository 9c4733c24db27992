/*
 * Subclasses open a FlexTransaction on a new connection from the static DataSource and turn caught
 * exceptions into unchecked ones. setDataSource must be called before initiateTransaction;
 * otherwise sDataSource is null and opening a transaction throws NullPointerException. The field
 * is volatile so the registered DataSource is seen by every thread.
 */
package jaltenix.core.dataaccess.api;

import jaltenix.core.dataaccess.jdbc.FlexTransaction;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Base of the API classes. Transactions come from the program's DataSource, registered once with
 * setDataSource.
 */
public abstract class FlexAPI
{
    private static final FlexLogger LOG = FlexLogger.getLogger( FlexAPI.class.getName() );

    private static volatile DataSource sDataSource;

    public static void setDataSource( DataSource pDataSource )
    {
        sDataSource = pDataSource;
    }

    protected FlexTransaction initiateTransaction( String pMethodName ) throws SQLException
    {
        LOG.logFinest( pMethodName, "Opening transaction" );
        return new FlexTransaction( sDataSource.getConnection() );
    }

    /**
     * Returns the exception instead of throwing it, so callers write "throw handleException(e)".
     * Runtime exceptions pass through unchanged; checked ones are wrapped with their message and
     * cause kept.
     */
    protected RuntimeException handleException( Exception pException )
    {
        if ( pException instanceof RuntimeException runtimeException )
            return runtimeException;

        return new FlexRuntimeException( pException.getMessage(), pException );
    }
}
