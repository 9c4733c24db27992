/*
 * Emptiness checks for strings, collections and maps in which null also counts as empty, so
 * isEmpty(null) and isEmpty("") are both true, and each isNotEmpty is the plain negation.
 */
package jaltenix.ff.common.core.utils;

import java.util.Collection;
import java.util.Map;

public final class FlexCommonUtils
{
    /**
     * The private constructor means the class is used only through its static methods.
     */
    private FlexCommonUtils()
    {
    }

    /**
     * A whitespace-only string such as " " is not empty here, because String.isEmpty checks only
     * the length.
     */
    public static boolean isEmpty( String pValue )          { return pValue == null || pValue.isEmpty(); }
    public static boolean isEmpty( Collection<?> pValue )   { return pValue == null || pValue.isEmpty(); }
    public static boolean isEmpty( Map<?, ?> pValue )       { return pValue == null || pValue.isEmpty(); }

    public static boolean isNotEmpty( String pValue )        { return !isEmpty( pValue ); }
    public static boolean isNotEmpty( Collection<?> pValue ) { return !isEmpty( pValue ); }
    public static boolean isNotEmpty( Map<?, ?> pValue )     { return !isEmpty( pValue ); }
}
