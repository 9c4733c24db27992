/*
 * Installs a fixed set of PL/SQL packages into the APPS schema from SQL scripts bundled on the
 * classpath, leaving existing headers alone. ensurePackagesExist first points the session's
 * current schema at APPS. It then walks PACKAGE_DEFINITIONS in list order: for each entry it
 * compiles the header only if the data dictionary lacks it, then tries the listed body scripts one
 * by one until the dictionary reports a valid body. Existence and validity come from all_objects
 * and all_errors queries filtered on owner APPS. Every statement runs on the one connection given
 * to the constructor, so the session schema change stays in effect for the later scripts. Database
 * compile failures are logged and tolerated, but a missing or empty script resource raises
 * SQLException and stops the whole run.
 */
package jaltenix.css.oracle.ebs.environment;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

public final class ApiMigrationPackageManager
  {
  private static final FlexLogger LOG = FlexLogger.getLogger(ApiMigrationPackageManager.class.getName());

  private static final String APPS_SCHEMA = "APPS";
  /**
   * Prepended to each script name to form a classpath resource path; names such as
   * "CSSHT_HR_Migration_Package_Body - v2.sql" are used verbatim, spaces included.
   */
  private static final String RESOURCE_PREFIX = "metadata/api-packages/";

  /**
   * Shared by every query and script in this class; ensureAppsSchema changes its session schema,
   * and this class never closes it.
   */
  private final Connection mConnection;

  /**
   * objectName is matched upper-cased against data dictionary names; bodyResources are
   * alternatives tried in list order, not scripts that all run.
   */
  private record PackageDefinition(String objectName,
                                   String headerResource,
                                   List<String> bodyResources) {}

  /**
   * Processed in list order by ensurePackagesExist; an entry whose header cannot be created is
   * skipped without running any of its body scripts.
   */
  private static final List<PackageDefinition> PACKAGE_DEFINITIONS = List.of(
    new PackageDefinition("CSSHT_BEN_MIGRATION_API",
      "CSSHT_BEN_Migration_Package_Header.sql",
      List.of("CSSHT_BEN_Migration_Package_Body.sql",
              "CSSHT_BEN_Migration_Package_Body V2.sql")),

    new PackageDefinition("CSSHT_CONCURRENT_REQUEST",
      "CSSHT_CONCURRENT_REQUEST_Package_Header.sql",
      List.of("CSSHT_CONCURRENT_REQUEST_Package_Body.sql")),

    new PackageDefinition("CSSHT_FF_MIGRATION_API",
      "CSSHT_FF_Migration_Package_Header.sql",
      List.of("CSSHT_FF_Migration_Package_Body.sql")),

    new PackageDefinition("CSSHT_FND_MIGRATION_API",
      "CSSHT_FND_Migration_Package_Header.sql",
      List.of("CSSHT_FND_Migration_Package_Body.sql")),

    new PackageDefinition("CSSHT_FND_PROFILE_API",
      "CSSHT_FND_Profile_Package_Header.sql",
      List.of("CSSHT_FND_Profile_Package_Body.sql")),

    new PackageDefinition("CSSHT_HR_MIGRATION_API",
      "CSSHT_HR_Migration_Package_Header.sql",
      List.of("CSSHT_HR_Migration_Package_Body.sql",
              "CSSHT_HR_Migration_Package_Body - v2.sql",
              "CSSHT_HR_Migration_Package_Body - v3.sql",
              "CSSHT_HR_Migration_Package_Body - 12.2.sql",
              "CSSHT_HR_Migration_Package_Body - Alternative.sql")),

    new PackageDefinition("CSSHT_PAY_MIGRATION_API",
      "CSSHT_PAY_Migration_Package_Header.sql",
      List.of("CSSHT_PAY_Migration_Package_Body.sql")),

    new PackageDefinition("CSSHT_PER_MIGRATION_API",
      "CSSHT_PER_Migration_Package_Header.sql",
      List.of("CSSHT_PER_Migration_Package_Body.sql")),

    new PackageDefinition("CSSHT_PQH_MIGRATION_API",
      "CSSHT_PQH_Migration_Package_Header.sql",
      List.of("CSSHT_PQH_Migration_Package_Body.sql")),

    new PackageDefinition("CSSHT_MIGRATE_UTIL",
      "CSSHT_MIGRATE_UTIL_Header.sql",
      List.of("CSSHT_MIGRATE_UTIL_Body.sql")));

  public ApiMigrationPackageManager(Connection pConnection)
    {
    // A null connection is rejected at construction with a NullPointerException whose message is
    // "connection".
    mConnection = Objects.requireNonNull(pConnection, "connection");
    }

  public void ensurePackagesExist() throws SQLException
    {
    String methodName = "ensurePackagesExist";
    LOG.logInfoEntering(methodName);

    // Must run before any script so that unqualified names in the scripts resolve to APPS, the
    // owner the dictionary checks filter on.
    ensureAppsSchema();
    for (PackageDefinition packageDefinition : PACKAGE_DEFINITIONS)
      ensurePackage(packageDefinition);

    LOG.logInfoExiting(methodName);
    }

  private void ensureAppsSchema() throws SQLException
    {
    // Skips the ALTER SESSION when the session is already on APPS, compared case-insensitively.
    if (isCurrentSchemaApps())
      return;

    LOG.logInfo("ensureAppsSchema", "Altering session to set CURRENT_SCHEMA to APPS");
    try (Statement stmt = mConnection.createStatement())
      {
      stmt.execute("ALTER SESSION SET CURRENT_SCHEMA = APPS");
      }
    }

  private boolean isCurrentSchemaApps() throws SQLException
    {
    String sql = "SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL";
    try (Statement stmt = mConnection.createStatement();
         ResultSet rs = stmt.executeQuery(sql))
      {
      // No row or a null schema yields false, which leads to the ALTER SESSION.
      return rs.next() && APPS_SCHEMA.equalsIgnoreCase(rs.getString(1));
      }
    }

  private void ensurePackage(PackageDefinition pPackageDefinition) throws SQLException
    {
    String methodName = "ensurePackage";
    String objectName = pPackageDefinition.objectName();

    LOG.logInfo(methodName,
      "Ensuring package {0} in {1}",
      new Object[]{objectName,
      APPS_SCHEMA});

    // Only existence is checked, so an existing header is kept even if it is invalid.
    if (!objectExists(objectName, "PACKAGE"))
      {
      LOG.logInfo(methodName,
        "Package header for {0} does not exist in {1}; compiling {2}",
        new Object[]{objectName,
        APPS_SCHEMA,
        pPackageDefinition.headerResource()});
      // objectExists is re-checked only when the script failed, so a failed script that still left
      // a header lets the bodies proceed; otherwise the package is abandoned.
      if (!compileScript(pPackageDefinition.headerResource())
            && !objectExists(objectName, "PACKAGE"))
        {
        LOG.logWarning(methodName,
          "Package header for {0} is not present after compiling {1}",
          new Object[]{objectName,
          pPackageDefinition.headerResource()});
        return;
        }
      }
    else
      LOG.logInfo(methodName,
        "Package header for {0} already exists in {1}; skipping header compilation",
        new Object[]{objectName,
        APPS_SCHEMA});

    // Try each body script in order until one yields a valid package body
    for (String bodyResource : pPackageDefinition.bodyResources())
      {
      LOG.logInfo(methodName,
        "Compiling package body for {0} using {1}",
        new Object[]{objectName,
        bodyResource});
      // The return value is ignored and success is judged only by isObjectValid. Example: for
      // CSSHT_HR_MIGRATION_API, if the first two body scripts leave errors and the "- v3" script
      // yields a valid body, the last two scripts never run.
      compileScript(bodyResource);
      if (isObjectValid(objectName, "PACKAGE BODY"))
        {
        LOG.logInfo(methodName,
          "Compiled valid package body for {0} using {1}",
          new Object[]{objectName,
          bodyResource});
        return;
        }
      LOG.logFine(methodName,
        "Package body for {0} is not valid after compiling {1}; trying next option if available",
        new Object[]{objectName,
        bodyResource});
      }

    // Reached when no body script produced a valid body; the method logs and returns rather than
    // throwing, so later packages are still processed.
    LOG.logWarning(methodName,
      "Unable to compile a valid package body for {0} after trying all configured scripts {1}",
      new Object[]{objectName,
      pPackageDefinition.bodyResources()});
    }

  /**
   * Counts matching all_objects rows for owner APPS; the name is upper-cased because Oracle stores
   * unquoted identifiers that way.
   */
  private boolean objectExists(String pObjectName,
                               String pObjectType) throws SQLException
    {
    String sql =
      """
      SELECT COUNT(*)
      FROM   all_objects
      WHERE  owner = ?
      AND    object_name = ?
      AND    object_type = ?
      """;

    try (PreparedStatement stmt = mConnection.prepareStatement(sql))
      {
      stmt.setString(1, APPS_SCHEMA);
      stmt.setString(2, pObjectName.toUpperCase());
      stmt.setString(3, pObjectType);
      try (ResultSet rs = stmt.executeQuery())
        {
        return rs.next() && rs.getInt(1) > 0;
        }
      }
    }

  /**
   * Any ERROR row in all_errors makes the object invalid before the status is read; otherwise the
   * status must be VALID, and an absent object yields false.
   */
  private boolean isObjectValid(String pObjectName,
                                String pObjectType) throws SQLException
    {
    if (hasCompilationErrors(pObjectName, pObjectType))
      return false;

    String sql =
      """
      SELECT status
      FROM   all_objects
      WHERE  owner = ?
      AND    object_name = ?
      AND    object_type = ?
      """;

    try (PreparedStatement stmt = mConnection.prepareStatement(sql))
      {
      stmt.setString(1, APPS_SCHEMA);
      stmt.setString(2, pObjectName.toUpperCase());
      stmt.setString(3, pObjectType);
      try (ResultSet rs = stmt.executeQuery())
        {
        return rs.next() && "VALID".equalsIgnoreCase(rs.getString(1));
        }
      }
    }

  private boolean hasCompilationErrors(String pObjectName,
                                       String pObjectType) throws SQLException
    {
    // The filter attribute = 'ERROR' excludes WARNING rows, so a body compiled with only warnings
    // can still count as valid.
    String sql =
      """
      SELECT COUNT(*)
      FROM   all_errors
      WHERE  owner = ?
      AND    name = ?
      AND    type = ?
      AND    attribute = 'ERROR'
      """;

    try (PreparedStatement stmt = mConnection.prepareStatement(sql))
      {
      stmt.setString(1, APPS_SCHEMA);
      stmt.setString(2, pObjectName.toUpperCase());
      stmt.setString(3, pObjectType);
      try (ResultSet rs = stmt.executeQuery())
        {
        if (rs.next())
          return rs.getInt(1) > 0;
        }
      }

    return false;
    }

  /**
   * Sends the whole resource text in one execute call; true only means the driver raised no
   * exception, not that the compiled object is valid.
   */
  private boolean compileScript(String pResourceName) throws SQLException
    {
    String methodName = "compileScript";
    // Called outside the try, so a missing or empty resource escapes as SQLException instead of
    // being logged and turned into false.
    String sql = loadSqlScript(pResourceName);
    LOG.logFine(methodName,
      "Compiling {0}{1} as {2}",
      new Object[]{RESOURCE_PREFIX,
      pResourceName,
      APPS_SCHEMA});
    try (Statement stmt = mConnection.createStatement())
      {
      stmt.execute(sql);
      return true;
      }
    catch (SQLException e)
      {
      // Database errors are logged with the exception and returned as false so the caller can
      // check the dictionary or try the next script.
      LOG.logWarning(methodName, e, "Failed to compile {0}{1}", new Object[]{RESOURCE_PREFIX, pResourceName});
      return false;
      }
    }

  private String loadSqlScript(String pResourceName) throws SQLException
    {
    String resourcePath = RESOURCE_PREFIX + pResourceName;
    // Resolved through the class loader, so the path is relative to the classpath root and has no
    // leading slash.
    InputStream inputStream = ApiMigrationPackageManager.class.getClassLoader().getResourceAsStream(resourcePath);
    if (inputStream == null)
      throw new SQLException("API migration package script not found on classpath: " + resourcePath);
    // try-with-resources on the existing variable closes the stream on every path, including the
    // empty-script throw.
    try (inputStream)
      {
      String sql = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
      // An empty script is rejected rather than executed.
      if (FlexCommonUtils.isEmpty(sql))
        throw new SQLException("API migration package script is empty: " + resourcePath);
      return sql;
      }
    catch (IOException e)
      {
      throw new SQLException("Failed to read API migration package script: " + resourcePath, e);
      }
    }
  }
