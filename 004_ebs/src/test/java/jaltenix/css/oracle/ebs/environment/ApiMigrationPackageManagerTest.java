/*
 * Tests ApiMigrationPackageManager on H2 by intercepting each script it executes through
 * createStatement. Each intercepted script is recorded as a header or body compile, and its
 * outcome is written into the all_objects and all_errors tables that the manager reads back. The
 * first test checks which compiles happen, in what order and with which retries. The second checks
 * that a package script missing from the class path stops the run with an SQLException.
 */
package jaltenix.css.oracle.ebs.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.AdditionalAnswers.delegatesTo;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;

import jaltenix.css.oracle.ebs.EbsTestDatabase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ApiMigrationPackageManagerTest {

    /**
     * Compiles in the order they happen, as "HEADER name" or "BODY name", compared whole against
     * the expected list.
     */
    private final List<String> mCompiled = new ArrayList<>();

    /**
     * H2 runs no PL/SQL: the compile of a package script is played here. The FF header fails; the
     * first BEN body compiles with errors, the second cleanly; everything else compiles valid.
     */
    private boolean compile(Connection pH2, String pScript) throws SQLException {
        // Reads the fifth word as either BODY or the package name, and for a body reads the sixth
        // word as the name. This matches a script of the form CREATE OR REPLACE PACKAGE [BODY]
        // name.
        String[] words = pScript.split("\\s+");
        boolean body = words[4].equals("BODY");
        String name = words[body ? 5 : 4];
        mCompiled.add((body ? "BODY " : "HEADER ") + name);
        // The FF header is recorded and then fails, so the expected list shows whether the manager
        // goes on to the remaining packages.
        if (name.equals("CSSHT_FF_MIGRATION_API")) {
            throw new SQLException("PLS-00103");
        }
        // A BEN body is invalid only when no earlier BODY entry for it exists, with the entry just
        // added excluded. The first attempt is therefore INVALID and writes an all_errors row, and
        // the second is VALID.
        boolean invalid = body && name.equals("CSSHT_BEN_MIGRATION_API") && !mCompiled.subList(0, mCompiled.size() - 1).contains("BODY " + name);
        try (Statement stmt = pH2.createStatement()) {
            // Delete before insert leaves one all_objects row per name and type, holding the
            // latest status; a valid compile also clears that name's all_errors rows.
            stmt.execute("DELETE FROM all_objects WHERE object_name = '" + name + "' AND object_type = '" + (body ? "PACKAGE BODY" : "PACKAGE") + "'");
            stmt.execute("INSERT INTO all_objects VALUES ('APPS', '" + name + "', '" + (body ? "PACKAGE BODY" : "PACKAGE") + "', '" + (invalid ? "INVALID" : "VALID") + "')");
            stmt.execute(invalid ? "INSERT INTO all_errors VALUES ('APPS', '" + name + "', 'PACKAGE BODY', 'ERROR')" : "DELETE FROM all_errors WHERE name = '" + name + "'");
        }
        return true;
    }

    @Test
    void compilesMissingHeadersAndTriesBodiesUntilOneIsValid() throws Exception {
        // The CONCURRENT_REQUEST header already exists as VALID, so the expected list holds only
        // that package's body.
        Connection h2 = EbsTestDatabase.environment(null, "INSERT INTO all_objects VALUES ('APPS', 'CSSHT_CONCURRENT_REQUEST', 'PACKAGE', 'VALID')").getConnection();
        // Everything is delegated to H2 except createStatement, whose statements send
        // execute(String) to compile and every other call to a real H2 statement.
        Connection connection = mock(Connection.class, delegatesTo(h2));
        doAnswer(invocation -> {
            Statement stmt = mock(Statement.class, delegatesTo(h2.createStatement()));
            doAnswer(call -> compile(h2, call.getArgument(0))).when(stmt).execute(anyString());
            return stmt;
        }).when(connection).createStatement();

        new ApiMigrationPackageManager(connection).ensurePackagesExist();

        // Expected: the BEN header, then the BEN body twice (the second attempt after INVALID),
        // the CONCURRENT_REQUEST body alone, and the FF header with no body after it failed. The
        // header and body of each remaining package follow.
        List<String> expected = new ArrayList<>(List.of("HEADER CSSHT_BEN_MIGRATION_API", "BODY CSSHT_BEN_MIGRATION_API", "BODY CSSHT_BEN_MIGRATION_API",
                "BODY CSSHT_CONCURRENT_REQUEST", "HEADER CSSHT_FF_MIGRATION_API"));
        for (String name : List.of("FND_MIGRATION_API", "FND_PROFILE_API", "HR_MIGRATION_API", "PAY_MIGRATION_API", "PER_MIGRATION_API",
                "PQH_MIGRATION_API", "MIGRATE_UTIL")) {
            expected.addAll(List.of("HEADER CSSHT_" + name, "BODY CSSHT_" + name));
        }
        assertEquals(expected, mCompiled);
    }

    @Test
    void scriptMissingFromClassPathStopsTheRun() throws Exception {
        // Renames the script file inside the test class path so the manager cannot load it; the
        // finally block restores it even when the assertion fails.
        Path script = Path.of(ApiMigrationPackageManager.class.getResource("/metadata/api-packages/CSSHT_BEN_Migration_Package_Header.sql").toURI());
        Path hidden = script.resolveSibling("hidden.sql");
        Files.move(script, hidden);
        try {
            Connection h2 = EbsTestDatabase.environment(null).getConnection();
            assertThrows(SQLException.class, () -> new ApiMigrationPackageManager(h2).ensurePackagesExist());
        } finally {
            Files.move(hidden, script);
        }
    }
}
