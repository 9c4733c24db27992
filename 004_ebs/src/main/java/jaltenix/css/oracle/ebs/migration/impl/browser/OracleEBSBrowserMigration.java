/*
 * Runs one Oracle EBS migration step in a browser. Before metadata is processed, it opens a
 * Chromium Playwright driver and logs in through OracleEBSDriver. It then opens the responsibility
 * and function named by the Groovy values RESPONSIBILITY_NAME and FUNCTION_NAME, and writes
 * IS_NEW_EBS_UI and FUNCTION_ID back into Groovy. The same driver is handed to the base class by
 * getBrowserDriver and closed in cleanup, so getBrowserDriver returns null until
 * beforeMetadataProcessing has run. The DFF metadata service is built once per step object and
 * reaches DO_DFF actions through getDffMetadataService.
 */
package jaltenix.css.oracle.ebs.migration.impl.browser;

import jaltenix.core.browser.automation.PlaywrightBrowserManager;
import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.MigrationStep;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.playwright.PlaywrightDriver;
import jaltenix.css.migration.type.impl.MigrationStepTypeBrowser;
import jaltenix.css.oracle.ebs.environment.OracleEBSEnvironment;
import jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action.IsNewEbsUiFieldFunctionAction;
import jaltenix.css.oracle.ebs.migration.impl.playback.dff.EbsDffPlaybackMetadataService;

import java.util.List;

public class OracleEBSBrowserMigration extends MigrationStepTypeBrowser {

    private PlaywrightDriver mDriver;
    private OracleEBSDriver mNavigator;
    /**
     * Built once in the constructor and shared by every DO_DFF action that this migration runs.
     */
    private final EbsDffPlaybackMetadataService mDffMetadataService;

    public OracleEBSBrowserMigration(CSSEnvironment env,
                                     MigrationGroovyBinding binding,
                                     MigrationObject migration,
                                     MigrationExecutionContext ctx,
                                     List<IMigrationStepInstrumentation> pInstrumentation) {
        super(env, binding, migration, ctx, pInstrumentation);
        // The cast requires an OracleEBSEnvironment; any other environment type throws
        // ClassCastException when the object is built.
        mDffMetadataService = new EbsDffPlaybackMetadataService((OracleEBSEnvironment) env);
    }

    public EbsDffPlaybackMetadataService getDffMetadataService() {
        return mDffMetadataService;
    }

    @Override
    protected void beforeMetadataProcessing(MigrationStep pStep) {
        // Each call replaces the field, so cleanup closes only the driver created most recently.
        mDriver = new PlaywrightDriver(getExecutionContext(), PlaywrightBrowserManager.BrowserEnum.CHROMIUM, true);
        OracleEBSEnvironment env = (OracleEBSEnvironment) getEnvironment();
        mNavigator = new OracleEBSDriver(mDriver);
        // Login clears the cached new-UI flag, so it must come before the responsibility is
        // opened.
        mNavigator.login(env);
        String responsibilityName = (String) runGroovy("RESPONSIBILITY_NAME");
        String functionName = (String) runGroovy("FUNCTION_NAME");
        Number functionId = mNavigator.expandResponsibilityAndCallFunction(env, responsibilityName, functionName);
        // Reads the flag cached by detectAndCache inside expandResponsibilityAndCallFunction, so
        // it must follow that call.
        setGroovyVariable("IS_NEW_EBS_UI", IsNewEbsUiFieldFunctionAction.isNewEbsUi());
        // The function id is null when FUNCTION_NAME is empty; FUNCTION_ID is then not set at all.
        if (functionId != null) {
            setGroovyVariable("FUNCTION_ID", functionId);
        }
    }

    @Override
    protected void cleanup() {
        // The driver is null if beforeMetadataProcessing never ran.
        if (mDriver != null) {
            mDriver.close();
        }
    }

    @Override
    protected BrowserDriver getBrowserDriver() {
        return mDriver;
    }

    @Override
    protected String getAdditionalBrowserActionPackageToScan() {
        return "jaltenix.css.oracle.ebs.migration.impl.browser.action";
    }

    @Override
    protected String getAdditionalFieldFunctionActionPackageToScan() {
        return "jaltenix.css.oracle.ebs.migration.impl.browser.field.function.action";
    }
}
