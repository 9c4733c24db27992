/*
 * Each instance wraps the java.util.logging Logger of the given name. Every log method goes
 * through log, which returns at once when the level is off and otherwise builds a LogRecord with
 * the given method name and the logger name as source class. Parameters are stored unformatted,
 * and java.util.logging fills the placeholders when the record is written. The entering and
 * exiting variants pass all their values as one lazily formatted parameter for "ENTRY {0}" or
 * "RETURN {0}".
 */
package jaltenix.ff.common.core.logging;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logger over java.util.logging. Messages use MessageFormat placeholders such as {0}; each call
 * names the method it logs from.
 */
public class FlexLogger
{
    private final Logger mLogger;

    private FlexLogger( String pName )
    {
        mLogger = Logger.getLogger( pName );
    }

    public static FlexLogger getLogger( String pName )
    {
        // Creates a new wrapper on each call, but java.util.logging returns the same Logger for
        // the same name.
        return new FlexLogger( pName );
    }

    /**
     * Lets callers skip building costly arguments when FINER is off.
     */
    public boolean isFiner()
    {
        return mLogger.isLoggable( Level.FINER );
    }

    public void logInfo( String pMethodName, String pMessage, Object... pParams )     { log( Level.INFO, pMethodName, null, pMessage, pParams ); }
    public void logFine( String pMethodName, String pMessage, Object... pParams )     { log( Level.FINE, pMethodName, null, pMessage, pParams ); }
    public void logFiner( String pMethodName, String pMessage, Object... pParams )    { log( Level.FINER, pMethodName, null, pMessage, pParams ); }
    public void logFinest( String pMethodName, String pMessage, Object... pParams )   { log( Level.FINEST, pMethodName, null, pMessage, pParams ); }
    public void logWarning( String pMethodName, String pMessage, Object... pParams )  { log( Level.WARNING, pMethodName, null, pMessage, pParams ); }

    public void logWarning( String pMethodName, Throwable pThrown, String pMessage, Object... pParams ) { log( Level.WARNING, pMethodName, pThrown, pMessage, pParams ); }
    public void logSevere( String pMethodName, Throwable pThrown, String pMessage, Object... pParams )  { log( Level.SEVERE, pMethodName, pThrown, pMessage, pParams ); }

    public void logInfoEntering( String pMethodName, Object... pValues )    { log( Level.INFO, pMethodName, null, "ENTRY {0}", entryValues( pValues ) ); }
    public void logInfoExiting( String pMethodName, Object... pValues )     { log( Level.INFO, pMethodName, null, "RETURN {0}", entryValues( pValues ) ); }
    public void logFinerEntering( String pMethodName, Object... pValues )   { log( Level.FINER, pMethodName, null, "ENTRY {0}", entryValues( pValues ) ); }
    public void logFinerExiting( String pMethodName, Object... pValues )    { log( Level.FINER, pMethodName, null, "RETURN {0}", entryValues( pValues ) ); }
    public void logFinestEntering( String pMethodName, Object... pValues )  { log( Level.FINEST, pMethodName, null, "ENTRY {0}", entryValues( pValues ) ); }
    public void logFinestExiting( String pMethodName, Object... pValues )   { log( Level.FINEST, pMethodName, null, "RETURN {0}", entryValues( pValues ) ); }

    /**
     * For example, the values 1, "a" and an array {2, 3} print as "[1, a, [2, 3]]"; a null array
     * prints as an empty string.
     */
    private static Object entryValues( Object[] pValues )
    {
        // Formatted only when the record is written, so a level that is off costs no toString.
        return new Object()
        {
            @Override
            public String toString()
            {
                return pValues == null ? "" : Arrays.deepToString( pValues );
            }
        };
    }

    private void log( Level pLevel, String pMethodName, Throwable pThrown, String pMessage, Object... pParams )
    {
        // Returns before any record is built, so a disabled level costs only this check.
        if ( !mLogger.isLoggable( pLevel ) )
            return;
        // A Throwable passed last among the parameters is the record's thrown when none came before the message.
        if ( pThrown == null && pParams != null && pParams.length > 0 && pParams[pParams.length - 1] instanceof Throwable thrown )
            pThrown = thrown;

        LogRecord record = new LogRecord( pLevel, pMessage );
        record.setLoggerName( mLogger.getName() );
        // The source class is the logger name rather than the calling class, so handlers report
        // whatever name the logger was created with.
        record.setSourceClassName( mLogger.getName() );
        record.setSourceMethodName( pMethodName );
        // A Throwable taken from the parameters above stays among them as well as being set as the
        // thrown.
        record.setParameters( pParams );
        record.setThrown( pThrown );
        mLogger.log( record );
    }
}
