/*
 * Drives the Oracle EBS web UI through a BrowserDriver. It logs in, clicks the responsibility
 * whose element text equals the given name and, when a function name is given, opens that
 * function. It finds the function by looking for the link whose href carries both the
 * responsibility id and the function id. Both ids come from SQL lookups run through the
 * environment, and each lookup must return exactly one row. login clears the shared new-UI flag,
 * and expandResponsibilityAndCallFunction detects it again after the responsibility page loads, so
 * login has to run first.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser;

import jaltenix.css.core.util.CoreUtils;
import jaltenix.css.migration.exception.MigrationBrowserException;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action.IsNewEbsUiFieldFunctionAction;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.List;

public class OracleEBSDriver {

    private static final FlexLogger LOG = FlexLogger.getLogger(OracleEBSDriver.class.getName());

    private final BrowserDriver mDriver;

    public OracleEBSDriver(BrowserDriver pDriver) {
        mDriver = pDriver;
    }

    public void login(OracleEBSEnvironment pEnv) {

        String methodName = "login";
        LOG.logFinerEntering(methodName, pEnv);

        // Clears the flag so a value from an earlier session does not carry over; it is detected
        // again once a responsibility is open.
        IsNewEbsUiFieldFunctionAction.clear();

        String baseUrl = pEnv.getAppUrl();
        // Only one trailing slash is removed, so ".../app/" becomes ".../app" while ".../app//"
        // becomes ".../app/".
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        try {
            // Only a MigrationBrowserException triggers the fallback; any other exception
            // propagates to the caller.
            mDriver.login(baseUrl, pEnv.getAppUsername(), pEnv.getAppPassword());
        } catch (MigrationBrowserException pE) {
            LOG.logWarning(methodName, "Role-based login failed, falling back to EBS IDs", pE);
            loginWithLegacyEbsSelectors(baseUrl, pEnv.getAppUsername(), pEnv.getAppPassword());
        }
        mDriver.waitForLoad();

        LOG.logFinerExiting(methodName);
    }

    /**
     * Navigates to the base URL, fills the username and password fields by their ids and submits;
     * the caller waits for the page afterwards.
     */
    private void loginWithLegacyEbsSelectors(String pBaseUrl, String pUsername, String pPassword) {
        mDriver.navigate(pBaseUrl);
        mDriver.waitForLoad();
        mDriver.setElementValue("//input[@id='usernameField']", pUsername, false);
        mDriver.setElementValue("//input[@id='passwordField']", pPassword, false);
        mDriver.clickElement("//button[@onclick='submitCredentials()']");
    }

    public Number expandResponsibilityAndCallFunction(OracleEBSEnvironment pEnv, String pResponsibilityName, String pFunctionName) {

        String methodName = "expandResponsibilityAndCallFunction";
        LOG.logFinerEntering(methodName, pResponsibilityName, pFunctionName);
        // The responsibility must appear as the exact full text of one element; text that is only
        // part of a longer string will not match.
        String responsibilityXPath = buildTextEqualsXPath(pResponsibilityName);
        mDriver.clickElement(responsibilityXPath);
        mDriver.waitForLoad();
        LOG.logInfo(methodName, "Responsibility selected: {0}", pResponsibilityName);
        // Detection runs here because the responsibility page has loaded by this point.
        boolean isNewEbsUi = IsNewEbsUiFieldFunctionAction.detectAndCache(mDriver);
        LOG.logFiner(methodName, "IS_NEW_EBS_UI detected as {0}", isNewEbsUi);
        Number functionId = null;
        // A null or empty function name skips both lookups and the click, and the method returns
        // null.
        if (FlexCommonUtils.isNotEmpty(pFunctionName)) {
            // Either lookup throws a RuntimeException on zero or multiple rows, so in that case
            // the link is never clicked.
            Number respId = fetchResponsibilityIdFromDB(pEnv, pResponsibilityName);
            functionId = fetchFunctionIdFromDB(pEnv, pFunctionName);
            clickFunctionLinkByIds(respId, functionId);
            LOG.logInfo(methodName, "Function selected via resp_id={0}, function_id={1} for FUNCTION_NAME={2}",
                    respId, functionId, pFunctionName);
        }
        LOG.logFinerExiting(methodName);
        return functionId;
    }

    /**
     * Waits for the link to exist first, because the page may still be building; the click is then
     * done through JavaScript.
     */
    private void clickFunctionLinkByIds(Number pRespId, Number pFunctionId) {
        String xpath = buildRespFunctionIdXPath(pRespId, pFunctionId);
        mDriver.waitElementExists(xpath);
        mDriver.clickElementUsingJs(xpath);
        mDriver.waitForLoad();
    }

    /**
     * Matches the name as the UI shows it: the responsibility name, plus ", " and the security
     * group name when the role has a security group. Only responsibilities active today are
     * counted. The application short name is the text between the first and second '|' of the role
     * name, so 'FND_RESP|GL|KEY|STANDARD' gives 'GL'.
     */
    private Number fetchResponsibilityIdFromDB(OracleEBSEnvironment pEnv, String pResponsibilityName) {
        // formatted turns '%%' into '%', so the database sees '%col' and the LIKE pattern
        // 'FND_RESP|%|ANY'.
        final String sql = """
                SELECT fr.responsibility_id AS resp_id
                  FROM fnd_security_groups_vl fsg,
                       wf_local_roles        wlr,
                       fnd_application       fa,
                       fnd_responsibility_vl fr
                 WHERE trunc(sysdate) BETWEEN fr.start_date AND nvl(fr.end_date, sysdate + 1)
                   AND fa.application_id = fr.application_id
                   AND wlr.orig_system = 'FND_RESP'
                   AND wlr.orig_system_id = fr.responsibility_id
                   AND replace(
                         substr(wlr.name,
                                instr(wlr.name, '|', 1, 1) + 1,
                                (instr(wlr.name, '|', 1, 2) - instr(wlr.name, '|', 1, 1) - 1)),
                         '%%col', ':') = fa.application_short_name
                   AND wlr.name NOT LIKE 'FND_RESP|%%|ANY'
                   AND fsg.security_group_id(+) = wlr.security_group_id
                   AND (fr.responsibility_name
                        || decode(wlr.security_group_id, null, '', ', ')
                        || decode(wlr.security_group_id, null, '', fsg.security_group_name))
                       = '%s'
                """.formatted(CoreUtils.escapeSqlParameter(pResponsibilityName));
        try {
            // A value that is not a Number becomes null, and a null first element is reported
            // below as "no result".
            List<Number> results = pEnv.fetchDataForSql(sql, row -> {
                Object value = row.get("RESP_ID");
                return value instanceof Number number ? number : null;
            });
            if (FlexCommonUtils.isEmpty(results) || results.get(0) == null) {
                throw new RuntimeException("No RESP_ID found for RESPONSIBILITY_NAME [" + pResponsibilityName + "]");
            }
            if (results.size() > 1) {
                throw new RuntimeException("Multiple RESP_ID rows found for RESPONSIBILITY_NAME [" + pResponsibilityName + "]");
            }
            return results.get(0);
        } catch (RuntimeException pE) {
            throw pE;
        } catch (Exception pE) {
            throw new RuntimeException("Failed to fetch RESP_ID for RESPONSIBILITY_NAME [" + pResponsibilityName + "]", pE);
        }
    }

    /**
     * Same contract as the responsibility lookup: exactly one non-null numeric FUNCTION_ID,
     * otherwise a RuntimeException naming the function.
     */
    private Number fetchFunctionIdFromDB(OracleEBSEnvironment pEnv, String pFunctionName) {
        String escaped = CoreUtils.escapeSqlParameter(pFunctionName);
        final String sql = """
                SELECT fff.function_id
                  FROM fnd_form_functions_vl fff
                 WHERE fff.function_name = '%s'
                """.formatted(escaped);
        try {
            List<Number> results = pEnv.fetchDataForSql(sql, row -> {
                Object value = row.get("FUNCTION_ID");
                return value instanceof Number number ? number : null;
            });
            if (FlexCommonUtils.isEmpty(results) || results.get(0) == null) {
                throw new RuntimeException("No FUNCTION_ID found for FUNCTION_NAME [" + pFunctionName + "]");
            }
            if (results.size() > 1) {
                throw new RuntimeException("Multiple FUNCTION_ID rows found for FUNCTION_NAME [" + pFunctionName + "]");
            }
            return results.get(0);
        } catch (RuntimeException pE) {
            throw pE;
        } catch (Exception pE) {
            throw new RuntimeException("Failed to fetch FUNCTION_ID for FUNCTION_NAME [" + pFunctionName + "]", pE);
        }
    }

    // Texts containing apostrophes are split into an XPath concat() so the quotes stay balanced
    private static String buildTextEqualsXPath(String pText) {
        // With an apostrophe, "Payables' Manager" becomes concat('Payables', "'", ' Manager'), so
        // every literal keeps balanced single quotes.
        if (!pText.contains("'")) {
            return String.format("//*[text()='%s']", pText);
        }
        return String.format("//*[text()=concat('%s')]", pText.replace("'", "', \"'\", '"));
    }

    /**
     * Numbers are formatted with toString, e.g. 50000 and 1234 give resp_id=50000 and
     * function_id=1234; each id must be followed by '&' or the end of the href, so resp_id=5 does
     * not match resp_id=50.
     */
    static String buildRespFunctionIdXPath(Number pRespId, Number pFunctionId) {
        // Both contains tests apply to the same element's href, and the '&' appended to the href
        // lets a parameter that ends the href match too.
        return String.format("//*[contains(concat(@href, '&'), 'resp_id=%s&') and contains(concat(@href, '&'), 'function_id=%s&')]",
                pRespId, pFunctionId);
    }
}
