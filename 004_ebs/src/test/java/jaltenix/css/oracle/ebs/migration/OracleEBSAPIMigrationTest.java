/*
 * Runs OracleEBSAPIMigration end to end on the EBS test database, where CREATE_PERSON is an H2
 * Java alias. The alias logs each call, together with the session's user, responsibility and
 * module, into api_calls and returns an id. One migration level holds a single action whose
 * details map record fields, a constant and an OUT parameter onto the API's parameters. The tests
 * check one call per record made as the session user, the OUT value copied into a binding
 * variable, the error for an empty EBS user, and that a null API name calls nothing.
 */
package jaltenix.css.oracle.ebs.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.LevelAction;
import jaltenix.css.core.metadata.migration.MigrationLevel;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.oracle.ebs.EbsTestDatabase;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.api.OracleEBSAPIMigration;
import jaltenix.css.report.process.datafetching.DataRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OracleEBSAPIMigrationTest {

    private static final List<DataRecord> RECORDS = List.of(new DataRecord(Map.of("NAME", "Ann", "AGE", 30)),
            new DataRecord(Map.of("NAME", "Bob", "AGE", 41)));

    /**
     * The details are listed out of sequence. By sequence they give P_NAME, P_AGE, P_KIND, P_ID,
     * the alias's argument order, which the recorded rows match. NAME has both a field and the
     * constant "ignored", and the recorded Ann shows that the field value is used. P_ID is OUT and
     * is copied to PERSON_ID.
     */
    private final List<ActionDetail> mDetails = List.of(
            new ActionDetail().setSequenceNo(2).setCssField("AGE").setApiInOut("IN").setApiFieldName("P_AGE").setApiFieldType("NUMBER"),
            new ActionDetail().setSequenceNo(1).setCssField("NAME").setConstantValue("ignored").setApiInOut("IN").setApiFieldName("P_NAME"),
            new ActionDetail().setSequenceNo(3).setConstantValue("EMP").setApiInOut("IN").setApiFieldName("P_KIND"),
            new ActionDetail().setSequenceNo(4).setApiInOut("OUT").setApiFieldName("P_ID").setCopyToParentfield("PERSON_ID"));

    private OracleEBSEnvironment mEnvironment;
    private MigrationGroovyBinding mBinding;

    /**
     * Builds a fresh database on each run. User 5 is SYSADMIN, the login that EbsTestDatabase
     * gives the environment, and with no EBS_USER token the recorded user id of 5 shows that this
     * login is used.
     */
    private void run(String pApiName, Map<String, String> pTokens) throws Exception {
        mEnvironment = EbsTestDatabase.environment(null,
                "INSERT INTO fnd_user VALUES (5, 'SYSADMIN')",
                "INSERT INTO fnd_responsibility_vl (responsibility_id, application_id, responsibility_name) VALUES (50, 800, 'HR Manager')",
                "CREATE TABLE api_calls (name VARCHAR2(50), age NUMBER(3), kind VARCHAR2(10), user_id NUMBER(15), resp_id NUMBER(15), module VARCHAR2(10))",
                """
                CREATE ALIAS CREATE_PERSON AS $$
                java.sql.ResultSet createPerson(java.sql.Connection c, String name, java.math.BigDecimal age, String kind, String id)
                        throws java.sql.SQLException {
                    // H2 also calls the alias on a column-list connection, to learn the result's columns.
                    if (!c.getMetaData().getURL().startsWith("jdbc:columnlist")) {
                        java.sql.PreparedStatement log = c.prepareStatement("INSERT INTO api_calls SELECT ?, ?, ?, user_id, resp_id, module FROM ebs_session");
                        log.setString(1, name);
                        log.setBigDecimal(2, age);
                        log.setString(3, kind);
                        log.executeUpdate();
                    }
                    java.sql.PreparedStatement ps = c.prepareStatement("SELECT 1, 2, 3, ?");
                    ps.setString(1, "ID-" + name);
                    return ps.executeQuery();
                }
                $$""");
        // The migration code PER is the module that the recorded rows show.
        MigrationObject migration = new MigrationObject("PER", List.of(new MigrationLevel(List.of(new LevelAction(pApiName, mDetails)))));
        MigrationExecutionContext context = new MigrationExecutionContext(pTokens);
        mBinding = new OracleEBSMigrationBindingFactory(null, context).createBinding(new MigrationStep(Map.of()), migration, mEnvironment);
        new OracleEBSAPIMigration(mEnvironment, mBinding, migration, context, List.of()).run(new MigrationStep(Map.of()), RECORDS);
    }

    private List<String> apiCalls() throws Exception {
        // Each row becomes the list of its values in column order, for example [Ann, 30, EMP, 5,
        // 50, PER].
        return mEnvironment.fetchDataForSql("SELECT * FROM api_calls", row -> String.valueOf(new ArrayList<>(row.values())));
    }

    @Test
    void callsTheApiOncePerRecordAsTheSessionUser() throws Exception {
        run("CREATE_PERSON", Map.of("RESPONSIBILITY_NAME", "HR Manager"));

        assertEquals(List.of("[Ann, 30, EMP, 5, 50, PER]", "[Bob, 41, EMP, 5, 50, PER]"), apiCalls());
        // Each record's call overwrites PERSON_ID, so after Ann and Bob it holds Bob's returned
        // id.
        assertEquals("ID-Bob", mBinding.evaluate("PERSON_ID"));
    }

    @Test
    void emptyUserStopsAndNoApiNameCallsNothing() throws Exception {
        // An EBS_USER token that is present but empty fails with this message, before any API
        // call.
        RuntimeException e = assertThrows(RuntimeException.class, () -> run("CREATE_PERSON", Map.of("EBS_USER", "")));
        assertEquals("EBS Application user is required for Oracle API Migrations. EBS_USER missing from execution variables.", e.getMessage());

        // run builds a new database, so the earlier failed run leaves no rows, and a null API name
        // completes with no call made.
        run(null, Map.of());
        assertEquals(List.of(), apiCalls());
    }
}
