package jaltenix.core.dataaccess.pojo.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of items and the count of all items the query matched.
 */
public class PaginatedResponse<T>
{
    private long    mTotalCount;
    private List<T> mItems = new ArrayList<>();

    public PaginatedResponse()
    {
    }

    /**
     * Takes the total count of another response; the items are set separately.
     */
    public PaginatedResponse( PaginatedResponse<?> pOther )
    {
        mTotalCount = pOther.getTotalCount();
    }

    public long getTotalCount()                 { return mTotalCount; }
    public void setTotalCount( long pTotalCount ) { mTotalCount = pTotalCount; }
    public List<T> getItems()                   { return mItems; }
    public void setItems( List<T> pItems )      { mItems = pItems; }
}
