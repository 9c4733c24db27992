package jaltenix.core.dataaccess.pojo;

import java.io.Serializable;

/**
 * A data object that one table row maps to.
 */
public interface FlexDataObject extends Serializable
{
}
