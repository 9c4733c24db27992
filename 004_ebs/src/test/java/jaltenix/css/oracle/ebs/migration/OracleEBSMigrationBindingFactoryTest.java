/*
 * Checks that the binding from OracleEBSMigrationBindingFactory exposes EBS defaults, the step's
 * function name, language values read from fnd_languages and the COMMON and EBS function objects,
 * and that entries in the execution context replace those defaults.
 */
package jaltenix.css.oracle.ebs.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.groovy.functions.MigrationFunctions;
import jaltenix.css.oracle.ebs.EbsTestDatabase;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OracleEBSMigrationBindingFactoryTest {

    @Test
    void bindingHoldsTheEbsDefaultsOverriddenByTokens() throws Exception {
        OracleEBSEnvironment env = EbsTestDatabase.environment("http://ebs.test/OA_HTML",
                "INSERT INTO fnd_languages VALUES ('US', 'AMERICAN'), ('D', 'GERMAN')");
        MigrationStep step = new MigrationStep(Map.of("internalFunctionName", "PER_PEOPLE"));

        MigrationGroovyBinding binding = new OracleEBSMigrationBindingFactory(null, new MigrationExecutionContext(Map.of()))
                .createBinding(step, null, env);
        // Expected: EBS_USER defaults to SYSADMIN, EBS_URL is the environment's URL, FUNCTION_NAME
        // is the step's internalFunctionName, and Language US pairs with AMERICAN from the
        // inserted row.
        assertEquals(List.of("SYSADMIN", "http://ebs.test/OA_HTML", true, false, "PER_PEOPLE", "US", "AMERICAN"),
                binding.evaluate("[EBS_USER, EBS_URL, IS_NEW_EBS_UI, IS_IE, FUNCTION_NAME, Language, NLSLanguage]"));
        assertInstanceOf(MigrationFunctions.class, binding.evaluate("COMMON"));
        assertInstanceOf(MigrationOracleEBSFunctions.class, binding.evaluate("EBS"));

        // Context entries win over the defaults, and NLSLanguage follows the overridden code, so D
        // maps to GERMAN from the same table.
        binding = new OracleEBSMigrationBindingFactory(null, new MigrationExecutionContext(Map.of("EBS_USER", "HRUSER", "Language", "D")))
                .createBinding(new MigrationStep(Map.of()), null, env);
        assertEquals(List.of("HRUSER", "D", "GERMAN"), binding.evaluate("[EBS_USER, Language, NLSLanguage]"));
    }
}
