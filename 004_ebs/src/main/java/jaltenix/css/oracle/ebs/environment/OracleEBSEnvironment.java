/*
 * Adds the EBS web application's URL and login to a database environment and runs EBS API
 * procedures on the environment's connection. A call to executeCallableStatement first installs
 * the API packages, once per instance. It then sets the session's user, responsibility and
 * operating context through fnd_global.apps_initialize and mo_global.init, and only then hands the
 * parameters to the procedure executor. The method is synchronized, so two calls on the shared
 * connection cannot interleave one call's session setup with another call's procedure, and
 * mPackagesEnsured is read and written under that lock. getLanguageDisplayName is a separate
 * single-row lookup.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.environment.EnvironmentConnectionException;
import jaltenix.css.core.environment.EnvironmentFetchingException;
import jaltenix.ff.common.core.logging.FlexLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * An Oracle EBS environment: its database, and the web application's URL, user and password.
 */
public class OracleEBSEnvironment extends CSSEnvironment
  {
  private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSEnvironment.class.getName());

  private final String mAppUrl;
  private final String mAppUsername;
  private final String mAppPassword;
  /**
   * Set only after ensurePackagesExist returns without throwing, so an install that failed is
   * attempted again on the next call.
   */
  private boolean mPackagesEnsured;

  public OracleEBSEnvironment(String pJdbcUrl,
                              String pDbUsername,
                              String pDbPassword,
                              String pAppUrl,
                              String pAppUsername,
                              String pAppPassword)
    {
    super(pJdbcUrl, pDbUsername, pDbPassword);
    mAppUrl = pAppUrl;
    mAppUsername = pAppUsername;
    mAppPassword = pAppPassword;
    }

  public String getAppUrl()
    {
    return mAppUrl;
    }

  public String getAppUsername()
    {
    return mAppUsername;
    }

  public String getAppPassword()
    {
    return mAppPassword;
    }

  /**
   * The NLS language of an EBS language code (US gives AMERICAN), or null for an unknown code.
   */
  public String getLanguageDisplayName(String pLanguageCode) throws EnvironmentConnectionException, EnvironmentFetchingException
    {
    List<Object> names = fetchDataForSql("SELECT nls_language FROM fnd_languages WHERE language_code = ?",
                                         row -> row.get("NLS_LANGUAGE"),
                                         pLanguageCode);
    // Only the first matching row is used; a code with no row gives null rather than an error.
    return names.isEmpty() ? null : (String) names.get(0);
    }

  /**
   * Calls an API procedure on this environment's connection as the context's user, responsibility
   * and module. The API packages are ensured on the first call. pReplacementTokens, the run's
   * tokens, are not used here.
   */
  public synchronized Map<String, String> executeCallableStatement(String pApiName,
                                                                   Map<String, ProcedureParameterValue> pParameters,
                                                                   OracleApiSessionContext pSessionContext,
                                                                   Map<String, String> pReplacementTokens)
    throws EnvironmentConnectionException, EnvironmentFetchingException
    {
    String methodName = "executeCallableStatement";
    LOG.logFinerEntering(methodName, pApiName, pSessionContext);
    Connection connection = getConnection();
    try
      {
      if (!mPackagesEnsured)
        {
        new ApiMigrationPackageManager(connection).ensurePackagesExist();
        mPackagesEnsured = true;
        }
      // Runs on every call, not only the first, so each procedure runs as the user and
      // responsibility of its own context even on the shared connection.
      initializeSession(connection, pSessionContext);
      Map<String, String> outputValues = new OracleApiProcedureExecutor(connection).execute(pApiName, pParameters);
      LOG.logFinerExiting(methodName, outputValues);
      return outputValues;
      }
    catch (SQLException e)
      {
      // A failure in package setup, session setup or the procedure call surfaces as an
      // EnvironmentFetchingException naming the API, with the SQLException as its cause.
      throw new EnvironmentFetchingException("Failed to execute " + pApiName, e);
      }
    }

  /**
   * Looks up the user id, and the responsibility's id and application id, by name. An unknown user
   * or responsibility raises no error here: the missing ids are bound as null.
   */
  private void initializeSession(Connection pConnection,
                                 OracleApiSessionContext pSessionContext) throws SQLException, EnvironmentConnectionException, EnvironmentFetchingException
    {
    List<Object> userIds = fetchDataForSql("SELECT user_id FROM fnd_user WHERE user_name = ?",
                                           row -> row.get("USER_ID"),
                                           pSessionContext.ebsUserName());
    List<Object[]> responsibilities = fetchDataForSql(
      "SELECT responsibility_id, application_id FROM fnd_responsibility_vl WHERE responsibility_name = ?",
      row -> new Object[]{row.get("RESPONSIBILITY_ID"), row.get("APPLICATION_ID")},
      pSessionContext.responsibilityName());
    // An unknown responsibility gives a new two-slot array, so both slots bind as null below; when
    // several rows match, only the first is used.
    Object[] responsibility = responsibilities.isEmpty() ? new Object[2] : responsibilities.get(0);

    try (CallableStatement stmt = pConnection.prepareCall("{call fnd_global.apps_initialize(?, ?, ?)}"))
      {
      stmt.setObject(1, userIds.isEmpty() ? null : userIds.get(0));
      stmt.setObject(2, responsibility[0]);
      stmt.setObject(3, responsibility[1]);
      stmt.execute();
      }
    try (CallableStatement stmt = pConnection.prepareCall("{call mo_global.init(?)}"))
      {
      // The module name is taken from the context as given, for example the migration's code such
      // as PER.
      stmt.setString(1, pSessionContext.coreModuleName());
      stmt.execute();
      }
    }
  }
