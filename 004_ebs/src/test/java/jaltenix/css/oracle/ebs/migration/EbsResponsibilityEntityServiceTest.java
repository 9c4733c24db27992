/*
 * Tests EbsResponsibilityEntityService's count of operating units for a responsibility, running
 * its scripts through the EBS Groovy binding over the test database. The four responsibilities
 * cover four routes to units: a security profile listing units, a profile naming a business group,
 * a profile with neither, and the ORG_ID profile. The test then checks that one unit needs no
 * selection while two do, and that a service keeps the count it first read.
 */
package jaltenix.css.oracle.ebs.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.oracle.ebs.EbsTestDatabase;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;

import java.util.Map;

import org.junit.jupiter.api.Test;

class EbsResponsibilityEntityServiceTest {

    @Test
    void countsOperatingUnitsFromEachBranchOnce() throws Exception {
        OracleEBSEnvironment env = EbsTestDatabase.environment(null,
                "INSERT INTO fnd_profile_options VALUES (1, 'XLA_MO_SECURITY_PROFILE_LEVEL'), (2, 'ORG_ID')",
                "INSERT INTO fnd_responsibility_vl (responsibility_id, application_id, responsibility_name) VALUES "
                        + "(101, 800, 'List'), (102, 800, 'Group'), (103, 800, 'Global'), (104, 800, 'Org')",
                // List: security profile 11 lists units 201 and 202. Group: profile 12 takes business group 300.
                // Global: profile 13 has no group, so every usable unit. Org: the ORG_ID profile names unit 204.
                "INSERT INTO fnd_profile_option_values VALUES (1, 10003, 101, 800, '11'), (1, 10003, 102, 800, '12'), "
                        + "(1, 10003, 103, 800, '13'), (2, 10003, 104, 800, '204')",
                "INSERT INTO per_security_profiles VALUES (11, 'ALL', NULL), (12, 'NONE', 300), (13, 'NONE', NULL)",
                "INSERT INTO per_organization_list VALUES (11, 201), (11, 202)",
                "INSERT INTO hr_all_organization_units VALUES (300, 'BG', NULL), (204, 'OU D', NULL)",
                "INSERT INTO hr_operating_units VALUES (201, 1, 'OU A', NULL, NULL), (202, 1, 'OU B', NULL, NULL), "
                        + "(203, 300, 'OU C', NULL, NULL), (205, 300, 'OU Old', NULL, DATE '2000-01-01')");
        MigrationGroovyBinding binding = new OracleEBSMigrationBindingFactory(null, new MigrationExecutionContext(Map.of()))
                .createBinding(null, null, env);
        // Each script is evaluated with the binding's current variables, so the
        // RESPONSIBILITY_NAME set below decides which responsibility the service reads.
        EbsResponsibilityEntityService.GroovyExecutor executor = new EbsResponsibilityEntityService.GroovyExecutor() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T execute(String pScript) {
                return (T) binding.evaluate(pScript);
            }
        };

        // Traced: List has 201 and 202. Group has 203 only, because 205 in the same group is not
        // counted. Global has 201, 202 and 203. Org has 204 from the ORG_ID profile.
        Map<String, Integer> expected = Map.of("List", 2, "Group", 1, "Global", 3, "Org", 1);
        expected.forEach((responsibility, count) -> {
            binding.setVariable("RESPONSIBILITY_NAME", responsibility);
            // A new service for each responsibility, since one instance would go on returning its
            // first cached count.
            assertEquals(count, new EbsResponsibilityEntityService(executor).getAssociatedEntityCount(EbsResponsibilityEntityType.OperatingUnit), responsibility);
        });

        binding.setVariable("RESPONSIBILITY_NAME", "Group");
        EbsResponsibilityEntityService group = new EbsResponsibilityEntityService(executor);
        // This first call reads and caches Group's count of 1, which the last assertion depends
        // on.
        assertFalse(group.isEntitySelectionRequired(EbsResponsibilityEntityType.OperatingUnit));
        binding.setVariable("RESPONSIBILITY_NAME", "List");
        assertTrue(new EbsResponsibilityEntityService(executor).isEntitySelectionRequired(EbsResponsibilityEntityType.OperatingUnit));
        // Read once per type: the cached count stands for the service's life.
        assertFalse(group.isEntitySelectionRequired(EbsResponsibilityEntityType.OperatingUnit));
    }
}
