/*
 * Lists the entity types that can be tied to a responsibility. Each type carries the SQL that
 * finds its rows and the number of responsibility-name placeholders in that SQL.
 * EbsResponsibilityEntityService reads both: it runs the SQL text and appends one argument per
 * counted placeholder, so the count has to match the ? markers in the query.
 */
package jaltenix.css.oracle.ebs.migration;

public enum EbsResponsibilityEntityType
{
  /**
   * The 4 matches the four "fr.responsibility_name = ?" markers, one in each UNION branch of the
   * operating unit query.
   */
  OperatingUnit(4);

  /**
   * Defines the number of parameter bindings in the data fetching SQL to bind in the responsibility name parameter(s)
   * Note that this must be updated with care. Any updates to the sql must honor this binding.
   */
  private final int mResponsibilityNameBindingCount;

  EbsResponsibilityEntityType(final int pResponsibilityNameBindingCount)
  {
    mResponsibilityNameBindingCount = pResponsibilityNameBindingCount;
  }

  /**
   * Returns single-spaced SQL on one line, because the text block's whitespace is collapsed. That
   * lets it sit inside the double-quoted Groovy string literal the service builds.
   */
  public String getResponsibilitySql()
  {
    // A switch expression over an enum must cover every constant, so adding a type without its SQL
    // case fails to compile.
    return switch (this)
    {
      case OperatingUnit -> getOperatingUnitsByResponsibilitySql();
    };
  }

  /**
   * Must equal the number of ? markers in getResponsibilitySql, or the SQL call gets too many or
   * too few bind values.
   */
  public int getResponsibilityNameBindingCount()
  {
    return mResponsibilityNameBindingCount;
  }

  /**
   * Returns the operating units for the named responsibility from four UNION branches. The first
   * three use its XLA_MO_SECURITY_PROFILE_LEVEL value at level_id 10003. A profile not in mode
   * NONE gives the units listed for that profile. Mode NONE gives every unit in the profile's
   * business group, or every unit when the profile has no business group. The last branch uses
   * ORG_ID only when no XLA_MO_SECURITY_PROFILE_LEVEL value exists for that responsibility or at
   * level_id 10001. Every branch keeps units whose date_to is null or not before today, and UNION
   * drops duplicate rows.
   */
  private static String getOperatingUnitsByResponsibilitySql()
  {
    // @formatter:off
    return """
      SELECT fr.responsibility_name
      ,      hou.name
      FROM   hr_operating_units   hou
      ,      per_organization_list       pol
      ,      per_security_profiles       psp
      ,      fnd_responsibility_vl     fr
      ,      fnd_profile_option_values  fpov
      ,      fnd_profile_options    fpo
      WHERE  fpo.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'
      AND    fpov.profile_option_id = fpo.profile_option_id
      AND    fpov.level_id = 10003
      AND    fr.responsibility_id = fpov.level_value
      AND    fr.application_id = fpov.level_value_application_id
      AND    to_char(psp.security_profile_id) = fpov.profile_option_value
      AND    psp.org_security_mode != 'NONE'
      AND    pol.security_profile_id = psp.security_profile_id
      AND    hou.organization_id = pol.organization_id
      AND    hou.usable_flag is null
      AND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)
      AND    fr.responsibility_name = ?
      UNION
      SELECT fr.responsibility_name
      ,      hou.name
      FROM   hr_operating_units   hou
      ,      hr_all_organization_units  bg
      ,      per_security_profiles       psp
      ,      fnd_responsibility_vl     fr
      ,      fnd_profile_option_values  fpov
      ,      fnd_profile_options    fpo
      WHERE  fpo.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'
      AND    fpov.profile_option_id = fpo.profile_option_id
      AND    fpov.level_id = 10003
      AND    fr.responsibility_id = fpov.level_value
      AND    fr.application_id = fpov.level_value_application_id
      AND    to_char(psp.security_profile_id) = fpov.profile_option_value
      AND    psp.org_security_mode = 'NONE'
      AND    bg.organization_id = psp.business_group_id
      AND    hou.business_group_id = bg.organization_id
      AND    hou.usable_flag is null
      AND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)
      AND    fr.responsibility_name = ?
      UNION
      SELECT fr.responsibility_name
      ,      hou.name
      FROM   hr_operating_units   hou
      ,      hr_all_organization_units  bg
      ,      per_security_profiles       psp
      ,      fnd_responsibility_vl     fr
      ,      fnd_profile_option_values  fpov
      ,      fnd_profile_options    fpo
      WHERE  fpo.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'
      AND    fpov.profile_option_id = fpo.profile_option_id
      AND    fpov.level_id = 10003
      AND    fr.responsibility_id = fpov.level_value
      AND    fr.application_id = fpov.level_value_application_id
      AND    to_char(psp.security_profile_id) = fpov.profile_option_value
      AND    psp.org_security_mode = 'NONE'
      AND    psp.business_group_id is null
      AND    hou.usable_flag is null
      AND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)
      AND    fr.responsibility_name = ?
      UNION
      SELECT fr.responsibility_name
      ,      hou.name
      FROM   hr_all_organization_units   hou
      ,      fnd_responsibility_vl     fr
      ,      fnd_profile_option_values  fpov
      ,      fnd_profile_options    fpo
      WHERE  fpo.profile_option_name = 'ORG_ID'
      AND    fpov.profile_option_id = fpo.profile_option_id
      AND    fpov.level_id = 10003
      AND NOT EXISTS (SELECT 'y'
                    FROM   fnd_profile_option_values  fpov2
                    ,      fnd_profile_options    fpo2
                    WHERE  fpo2.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'
                    AND    fpov2.profile_option_id = fpo2.profile_option_id
                    AND    fpov2.level_id = 10003
                    AND    fpov2.level_value = fpov.level_value
                    AND    fpov2.level_value_application_id = fpov.level_value_application_id)
      AND NOT EXISTS (SELECT 'y'
                    FROM   fnd_profile_option_values  fpov2
                    ,      fnd_profile_options    fpo2
                    WHERE  fpo2.profile_option_name = 'XLA_MO_SECURITY_PROFILE_LEVEL'
                    AND    fpov2.profile_option_id = fpo2.profile_option_id
                    AND    fpov2.level_id = 10001)
      AND    fr.responsibility_id = fpov.level_value
      AND    fr.application_id = fpov.level_value_application_id
      AND    to_char(hou.organization_id) = fpov.profile_option_value
      AND    nvl(hou.date_to,sysdate + 1) >= trunc(sysdate)
      AND    fr.responsibility_name = ?
      ORDER BY 1,2
      """.replaceAll("\\s+", " ").trim();
    // @formatter:on
  }
}
