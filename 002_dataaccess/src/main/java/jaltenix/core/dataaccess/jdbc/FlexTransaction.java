package jaltenix.core.dataaccess.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * One connection with auto-commit off. What is not committed when it closes is rolled back.
 */
public class FlexTransaction implements AutoCloseable
{
    private final Connection mConnection;

    public FlexTransaction( Connection pConnection ) throws SQLException
    {
        mConnection = pConnection;
        mConnection.setAutoCommit( false );
    }

    public Connection getConnection()
    {
        return mConnection;
    }

    public void commit() throws SQLException
    {
        mConnection.commit();
    }

    @Override
    public void close() throws SQLException
    {
        try {
            mConnection.rollback();
        }
        finally {
            mConnection.close();
        }
    }
}
