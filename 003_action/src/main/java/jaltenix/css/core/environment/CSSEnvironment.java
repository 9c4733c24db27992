/*
 * Keeps one JDBC connection per environment and runs parameterised queries on it, turning each row
 * into a column map for a mapper the caller supplies. getConnection opens the connection again
 * when it is missing or closed, and fetchDataForSql goes through getConnection for every query.
 * fetchDataForSql closes its statement and result set but leaves the connection open for the next
 * call. A failure to connect surfaces as EnvironmentConnectionException and a failed query as
 * EnvironmentFetchingException.
 */
package jaltenix.css.core.environment;

import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An environment a migration runs against: its database, reached by JDBC URL, user and password.
 * The connection is opened on first use and kept.
 */
public class CSSEnvironment {

    private static final FlexLogger LOG = FlexLogger.getLogger(CSSEnvironment.class.getName());

    private final String mJdbcUrl;
    private final String mDbUsername;
    private final String mDbPassword;
    /**
     * Null until the first getConnection call, and replaced whenever it is found closed.
     */
    private Connection mConnection;

    public CSSEnvironment(String pJdbcUrl, String pDbUsername, String pDbPassword) {
        mJdbcUrl = pJdbcUrl;
        mDbUsername = pDbUsername;
        mDbPassword = pDbPassword;
    }

    /**
     * Synchronized so that concurrent callers on one instance do not each open a connection while
     * it is missing.
     */
    public synchronized Connection getConnection() throws EnvironmentConnectionException {
        try {
            if (mConnection == null || mConnection.isClosed()) {
                mConnection = DriverManager.getConnection(mJdbcUrl, mDbUsername, mDbPassword);
            }
            return mConnection;
        } catch (SQLException e) {
            // The message names only the URL, not the user or the password.
            throw new EnvironmentConnectionException("Cannot connect to " + mJdbcUrl, e);
        }
    }

    /**
     * Runs the query with pParams bound in order and maps each row, given as a map keyed by the
     * upper-case column label.
     */
    public <T> List<T> fetchDataForSql(String pSql, Function<Map<String, Object>, T> pRowMapper, Object... pParams)
            throws EnvironmentConnectionException, EnvironmentFetchingException {
        final String methodName = "fetchDataForSql";
        LOG.logFinerEntering(methodName, pSql);
        List<T> results = new ArrayList<>();
        // The EnvironmentConnectionException from getConnection is not a SQLException, so it
        // passes through the catch below unchanged.
        try (PreparedStatement stmt = getConnection().prepareStatement(pSql)) {
            // JDBC indexes start at 1, and a null pParams binds nothing. For "... WHERE a = ? AND
            // b = ?" with params 5 and "x", 5 goes to index 1 and "x" to index 2.
            for (int i = 0; pParams != null && i < pParams.length; i++) {
                stmt.setObject(i + 1, pParams[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                ResultSetMetaData metaData = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        // Uses the label, not the column name, so "select x as foo" yields key
                        // FOO. If two columns share a label, the later one overwrites the earlier
                        // in the map.
                        row.put(metaData.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                    }
                    // The mapper runs while the result set is still open, and a runtime exception
                    // it throws propagates unwrapped.
                    results.add(pRowMapper.apply(row));
                }
            }
        } catch (SQLException e) {
            // Wraps a SQL failure in preparing, binding, executing or reading, and puts the
            // statement text in the message.
            throw new EnvironmentFetchingException("Query failed: " + pSql, e);
        }
        LOG.logFinerExiting(methodName, results.size());
        return results;
    }
}
