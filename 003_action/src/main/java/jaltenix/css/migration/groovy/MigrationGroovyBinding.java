package jaltenix.css.migration.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * The variables of a migration run, over which Groovy expressions are evaluated. A variable never
 * set reads as null. Each expression is compiled once.
 */
public class MigrationGroovyBinding {

    private final Binding mBinding = new Binding() {
        @Override
        public Object getVariable(String pName) {
            return hasVariable(pName) ? super.getVariable(pName) : null;
        }
    };
    private final GroovyShell mShell = new GroovyShell(mBinding);
    private final Map<String, Class<? extends Script>> mScriptClasses = new ConcurrentHashMap<>();

    public MigrationGroovyBinding(Map<String, Object> pVariables) {
        pVariables.forEach(mBinding::setVariable);
    }

    public Object evaluate(String pExpression) {
        Class<? extends Script> scriptClass = mScriptClasses.computeIfAbsent(pExpression, e -> mShell.parse(e).getClass());
        return InvokerHelper.createScript(scriptClass, mBinding).run();
    }

    public void setVariable(String pName, Object pValue) {
        mBinding.setVariable(pName, pValue);
    }
}
