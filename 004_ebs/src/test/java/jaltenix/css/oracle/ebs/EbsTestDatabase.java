/*
 * Builds an OracleEBSEnvironment over a fresh in-memory H2 database for each call, loading the EBS
 * schema script and then running the given statements in order.
 */
package jaltenix.css.oracle.ebs;

import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;

import java.sql.Statement;
import java.util.UUID;

/**
 * A new in-memory EBS database over stubs/ebs-db for each environment, with the given rows.
 */
public final class EbsTestDatabase {

    private EbsTestDatabase() {
    }

    public static OracleEBSEnvironment environment(String pAppUrl, String... pSql) throws Exception {
        // The random UUID gives each call its own database, so rows from one test never reach
        // another. INIT runs the script, a path relative to the working directory, when the
        // connection opens.
        OracleEBSEnvironment env = new OracleEBSEnvironment("jdbc:h2:mem:" + UUID.randomUUID()
                + ";MODE=Oracle;INIT=RUNSCRIPT FROM '../stubs/ebs-db/ebs-db.sql'", "sa", "", pAppUrl, "SYSADMIN", "welcome");
        try (Statement stmt = env.getConnection().createStatement()) {
            for (String sql : pSql) {
                stmt.execute(sql);
            }
        }
        return env;
    }
}
