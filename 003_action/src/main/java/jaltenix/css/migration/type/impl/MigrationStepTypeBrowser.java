/*
 * Runs each action detail of a migration step as the browser action its key selects. On first use
 * it scans the base action package and up to two packages a subclass names, maps each concrete
 * action's key to its class, and keeps that map. For each detail it creates a new action and runs
 * it on the subclass's driver with this step as its runner. Any value the action set is stored in
 * the detail's variable. As runner it gives actions Groovy variables, the current frame and
 * CSSREC_NO substitution.
 */
package jaltenix.css.migration.type.impl;

import com.microsoft.playwright.Frame;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import jaltenix.css.core.environment.CSSEnvironment;
import jaltenix.css.core.metadata.migration.ActionDetail;
import jaltenix.css.core.metadata.migration.MigrationObject;
import jaltenix.css.migration.MigrationExecutionContext;
import jaltenix.css.migration.exception.MigrationException;
import jaltenix.css.migration.groovy.MigrationGroovyBinding;
import jaltenix.css.migration.instrumentation.IMigrationStepInstrumentation;
import jaltenix.css.migration.playwright.BrowserDriver;
import jaltenix.css.migration.type.ActionDetailContext;
import jaltenix.css.migration.type.ActionDetailResponse;
import jaltenix.css.migration.type.MigrationStepType;
import jaltenix.css.migration.type.impl.browser.BaseBrowserAction;
import jaltenix.css.migration.type.impl.browser.BrowserActionRunner;
import jaltenix.css.migration.type.impl.browser.ResolvedValue;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * A migration step that runs each action detail as the browser action its key names. The actions
 * are the BaseBrowserAction classes of this package's action package and of the packages a
 * subclass names; a later package's action replaces one with the same key.
 */
public abstract class MigrationStepTypeBrowser extends MigrationStepType implements BrowserActionRunner {

    private static final FlexLogger LOG = FlexLogger.getLogger(MigrationStepTypeBrowser.class.getName());
    /**
     * Scanned non-recursively, so actions in its subpackages are not found.
     */
    private static final String BROWSER_ACTION_PACKAGE = "jaltenix.css.migration.type.impl.browser.action";

    /**
     * Null until the first action detail runs; built once by getActionsByKey and then reused.
     */
    private Map<String, Class<? extends BaseBrowserAction>> mActionsByKey;
    /**
     * Starts null, which BrowserDriver reads as the page; frame actions set it through the runner
     * and it stays for later details and records until replaced.
     */
    private Frame mCurrentFrame;

    protected MigrationStepTypeBrowser(CSSEnvironment pEnvironment, MigrationGroovyBinding pGroovyBinding, MigrationObject pMigrationObject,
                                       MigrationExecutionContext pExecutionContext, List<IMigrationStepInstrumentation> pInstrumentation) {
        super(pEnvironment, pGroovyBinding, pMigrationObject, pExecutionContext, pInstrumentation);
    }

    protected abstract BrowserDriver getBrowserDriver();

    /**
     * Scanned after the base package, so an action here replaces a base action with the same key.
     */
    @Nullable
    protected String getAdditionalBrowserActionPackageToScan() {
        return null;
    }

    /**
     * Scanned last, so its actions win over both earlier packages on a shared key.
     */
    @Nullable
    protected String getAdditionalFieldFunctionActionPackageToScan() {
        return null;
    }

    @Override
    protected ActionDetailResponse processActionDetail(ActionDetailContext pCtx, @Nullable String pActionDetailValue) {
        final String methodName = "processActionDetail";
        ActionDetail detail = pCtx.actionDetail();
        // An unknown or null key finds no class and fails the step rather than skipping the
        // detail.
        Class<? extends BaseBrowserAction> actionClass = getActionsByKey().get(detail.getBrowserActionKey());
        if (actionClass == null) {
            throw new MigrationException("No browser action for key [" + detail.getBrowserActionKey() + "]");
        }
        LOG.logFine(methodName, "Running {0} on [{1}]", detail.getBrowserActionKey(), detail.getBrowserElement());
        // A fresh instance per detail keeps one run's frame or variable value out of the next.
        BaseBrowserAction action = newAction(actionClass);
        action.run(getBrowserDriver(), pCtx, detail.getBrowserElement(), pActionDetailValue, this);
        // Set only when the action produced a value and the detail names a variable; otherwise any
        // earlier value of that variable stays.
        if (action.getVariableValue() != null && FlexCommonUtils.isNotEmpty(detail.getVariableName())) {
            setGroovyVariable(detail.getVariableName(), action.getVariableValue());
        }
        return new ActionDetailResponse();
    }

    /**
     * synchronized so the scan runs once. Packages are scanned base first, then browser, then
     * field function, and put overwrites, so the last package defining a key wins.
     */
    private synchronized Map<String, Class<? extends BaseBrowserAction>> getActionsByKey() {
        if (mActionsByKey == null) {
            mActionsByKey = new HashMap<>();
            Stream.of(BROWSER_ACTION_PACKAGE, getAdditionalBrowserActionPackageToScan(), getAdditionalFieldFunctionActionPackageToScan())
                    .filter(Objects::nonNull)
                    .forEach(this::registerActions);
        }
        return mActionsByKey;
    }

    private void registerActions(String pPackage) {
        try (ScanResult scan = new ClassGraph().enableClassInfo().acceptPackagesNonRecursive(pPackage).scan()) {
            // Only concrete subclasses; each needs a no-argument constructor, else newAction
            // throws MigrationException.
            for (ClassInfo info : scan.getSubclasses(BaseBrowserAction.class).filter(c -> !c.isAbstract())) {
                Class<? extends BaseBrowserAction> actionClass = info.loadClass(BaseBrowserAction.class);
                // An instance is created just to read its key; two classes sharing a key keep
                // whichever the scan returned last.
                mActionsByKey.put(newAction(actionClass).getActionKey(), actionClass);
            }
        }
    }

    private static BaseBrowserAction newAction(Class<? extends BaseBrowserAction> pActionClass) {
        try {
            return pActionClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new MigrationException("Cannot create browser action " + pActionClass.getName(), e);
        }
    }

    @Override
    public Object getGroovyVariable(String pName) {
        // Evaluating the bare name as a Groovy expression yields the variable's value.
        return runGroovy(pName);
    }

    @Override
    public void setGroovyVariable(String pName, Object pValue) {
        // Overridden only to make the engine's protected setter public for BrowserActionRunner.
        super.setGroovyVariable(pName, pValue);
    }

    @Override
    public Frame getCurrentFrame() {
        return mCurrentFrame;
    }

    @Override
    public void setCurrentFrame(Frame pFrame) {
        mCurrentFrame = pFrame;
    }

    @Override
    public ResolvedValue resolveValueAndSelector(String pValue, String pSelector) {
        // Every occurrence is replaced and null inputs stay null; with CSSREC_NO at 3, selector
        // row_CSSREC_NO_name becomes row_3_name.
        String recordNumber = String.valueOf(getGroovyVariable("CSSREC_NO"));
        return new ResolvedValue(pValue == null ? null : pValue.replace("CSSREC_NO", recordNumber),
                pSelector == null ? null : pSelector.replace("CSSREC_NO", recordNumber));
    }

    @Override
    public String resolveActionValue(ActionDetailContext pCtx) {
        return resolveActionDetailValue(pCtx.actionDetail(), pCtx.dataRecord());
    }
}
