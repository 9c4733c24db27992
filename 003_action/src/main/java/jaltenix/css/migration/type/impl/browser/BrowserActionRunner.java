package jaltenix.css.migration.type.impl.browser;

import com.microsoft.playwright.Frame;

import jaltenix.css.migration.type.ActionDetailContext;

/**
 * The step that runs browser actions, as the actions see it.
 */
public interface BrowserActionRunner {

    Object getGroovyVariable(String pName);

    void setGroovyVariable(String pName, Object pValue);

    /**
     * The frame that frame actions set, or null for the page.
     */
    Frame getCurrentFrame();

    void setCurrentFrame(Frame pFrame);

    /**
     * Replaces the CSSREC_NO token in the value and in the selector with the current record number.
     */
    ResolvedValue resolveValueAndSelector(String pValue, String pSelector);

    /**
     * The detail's value for the current record, by the engine's rule.
     */
    String resolveActionValue(ActionDetailContext pCtx);
}
