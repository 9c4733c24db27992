package jaltenix.css.oracle.ebs.environment;

/**
 * One parameter of an API procedure call: its value, its data type (NUMBER or text), its mode (IN,
 * OUT or IN OUT) and the Groovy variable an OUT value is copied to.
 */
public record ProcedureParameterValue(String value,
                                      String dataType,
                                      String parameterMode,
                                      String copyToParentField) {}
