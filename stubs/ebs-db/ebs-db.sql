-- Stand-in for the Oracle E-Business Suite database, for H2 in Oracle mode (MODE=Oracle).
-- It holds the EBS tables and views the code reads, with no rows: each test inserts its own. The
-- database routines the code calls (SYS_CONTEXT, fnd_global.apps_initialize, mo_global.init) are
-- H2 source aliases that keep the EBS session in the table ebs_session. Connect with SCHEMA=APPS.
-- H2 runs no PL/SQL and no (+) outer join: the API package scripts and the responsibility-id
-- lookup of OracleEBSDriver run only on a real EBS database.
CREATE SCHEMA IF NOT EXISTS APPS;
SET SCHEMA APPS;

CREATE TABLE fnd_languages (language_code VARCHAR2(4), nls_language VARCHAR2(30));
CREATE TABLE fnd_user (user_id NUMBER(15), user_name VARCHAR2(100));
CREATE TABLE fnd_responsibility_vl (responsibility_id NUMBER(15), application_id NUMBER(15), responsibility_name VARCHAR2(100),
                                    start_date DATE, end_date DATE);
CREATE TABLE fnd_form_functions_vl (function_id NUMBER(15), function_name VARCHAR2(30));

CREATE TABLE fnd_profile_options (profile_option_id NUMBER(15), profile_option_name VARCHAR2(80));
CREATE TABLE fnd_profile_option_values (profile_option_id NUMBER(15), level_id NUMBER(15), level_value NUMBER(15),
                                        level_value_application_id NUMBER(15), profile_option_value VARCHAR2(240));
CREATE TABLE per_security_profiles (security_profile_id NUMBER(15), org_security_mode VARCHAR2(30), business_group_id NUMBER(15));
CREATE TABLE per_organization_list (security_profile_id NUMBER(15), organization_id NUMBER(15));
CREATE TABLE hr_all_organization_units (organization_id NUMBER(15), name VARCHAR2(240), date_to DATE);
CREATE TABLE hr_operating_units (organization_id NUMBER(15), business_group_id NUMBER(15), name VARCHAR2(240),
                                 usable_flag VARCHAR2(1), date_to DATE);

CREATE TABLE fnd_descriptive_flexs_vl (descriptive_flexfield_name VARCHAR2(40), concatenated_segment_delimiter VARCHAR2(1),
                                       context_user_override_flag VARCHAR2(1), form_context_prompt VARCHAR2(45));
CREATE TABLE fnd_descr_flex_col_usage_vl (descriptive_flexfield_name VARCHAR2(40), descriptive_flex_context_code VARCHAR2(30),
                                          form_left_prompt VARCHAR2(80), column_seq_num NUMBER(15), enabled_flag VARCHAR2(1), display_flag VARCHAR2(1));

CREATE TABLE all_objects (owner VARCHAR2(128), object_name VARCHAR2(128), object_type VARCHAR2(23), status VARCHAR2(7));
CREATE TABLE all_errors (owner VARCHAR2(128), name VARCHAR2(128), type VARCHAR2(12), attribute VARCHAR2(9));

-- The EBS session that fnd_global.apps_initialize and mo_global.init set.
CREATE TABLE ebs_session (id NUMBER(15) PRIMARY KEY, user_id NUMBER(15), resp_id NUMBER(15), resp_appl_id NUMBER(15), module VARCHAR2(50));

CREATE ALIAS SYS_CONTEXT AS $$
String sysContext(java.sql.Connection conn, String namespace, String parameter) throws java.sql.SQLException {
    return "USERENV".equalsIgnoreCase(namespace) && "CURRENT_SCHEMA".equalsIgnoreCase(parameter) ? conn.getSchema() : null;
}
$$;

CREATE SCHEMA IF NOT EXISTS FND_GLOBAL;
CREATE ALIAS FND_GLOBAL.APPS_INITIALIZE AS $$
void appsInitialize(java.sql.Connection conn, java.math.BigDecimal userId, java.math.BigDecimal respId, java.math.BigDecimal respApplId)
        throws java.sql.SQLException {
    try (java.sql.PreparedStatement ps = conn.prepareStatement(
            "MERGE INTO APPS.ebs_session (id, user_id, resp_id, resp_appl_id, module) KEY (id) VALUES (1, ?, ?, ?, NULL)")) {
        ps.setBigDecimal(1, userId);
        ps.setBigDecimal(2, respId);
        ps.setBigDecimal(3, respApplId);
        ps.executeUpdate();
    }
}
$$;

CREATE SCHEMA IF NOT EXISTS MO_GLOBAL;
CREATE ALIAS MO_GLOBAL.INIT AS $$
void init(java.sql.Connection conn, String module) throws java.sql.SQLException {
    try (java.sql.PreparedStatement ps = conn.prepareStatement("UPDATE APPS.ebs_session SET module = ? WHERE id = 1")) {
        ps.setString(1, module);
        ps.executeUpdate();
    }
}
$$;
