package jaltenix.css.oracle.ebs.environment;

/**
 * Who an API procedure runs as: the EBS user, the responsibility and the core module.
 */
public record OracleApiSessionContext(String ebsUserName,
                                      String responsibilityName,
                                      String coreModuleName) {}
