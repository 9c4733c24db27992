package jaltenix.css.migration.instrumentation;

/**
 * Instrumentation handed to a migration step type.
 */
public interface IMigrationStepInstrumentation {
}
