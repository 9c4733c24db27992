/*
 * Keeps three separate concurrent maps keyed by id, reached through one shared instance: stores,
 * credentials and credential values are put and cleared independently, so clearing one map leaves
 * the other two as they are. Each credential entry also records the id of its store, which lets
 * clearCredentialsForStore drop all of a store's credentials in one pass. Lookups of an absent id
 * return null. ConcurrentHashMap takes no null keys or values, so a null id or value makes the
 * maps throw NullPointerException.
 */
package jaltenix.core.credential.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//
// This server's cache of credential stores, credentials (each knowing its store) and credential values, by id
//
public class CredentialCache
{
    private static final CredentialCache sSingleton = new CredentialCache();

    /**
     * Pairs a cached credential with its store id, so credentials can be found by store without a
     * second map.
     */
    private record CachedCredential(Long credentialStoreId, Object credential)
    {
    }

    private final Map<Long, Object> mCredentialStores = new ConcurrentHashMap<>();
    private final Map<Long, CachedCredential> mCredentials = new ConcurrentHashMap<>();
    private final Map<Long, Object> mCredentialValues = new ConcurrentHashMap<>();

    private CredentialCache()
    {
    }

    public static CredentialCache singleton()
    {
        return sSingleton;
    }

    public Object getCredentialStore(Long pCredentialStoreId)
    {
        return mCredentialStores.get(pCredentialStoreId);
    }

    public void putCredentialStore(Long pCredentialStoreId, Object pCredentialStore)
    {
        mCredentialStores.put(pCredentialStoreId, pCredentialStore);
    }

    public Object getCredential(Long pCredentialId)
    {
        CachedCredential cached = mCredentials.get(pCredentialId);
        // Unwraps the record, so callers get only the credential; an absent id gives null.
        return cached == null ? null : cached.credential();
    }

    public void putCredential(Long pCredentialId, Long pCredentialStoreId, Object pCredential)
    {
        mCredentials.put(pCredentialId, new CachedCredential(pCredentialStoreId, pCredential));
    }

    public Object getCredentialValue(Long pCredentialId)
    {
        return mCredentialValues.get(pCredentialId);
    }

    public void putCredentialValue(Long pCredentialId, Object pValue)
    {
        mCredentialValues.put(pCredentialId, pValue);
    }

    public void clearCredentialStore(Long pCredentialStoreId)
    {
        mCredentialStores.remove(pCredentialStoreId);
    }

    public void clearCredential(Long pCredentialId)
    {
        mCredentials.remove(pCredentialId);
    }

    public void clearCredentialsForStore(Long pCredentialStoreId)
    {
        // Removing through the values view removes the whole map entry. A credential cached with a
        // null store id never matches, because equals on the given id returns false for null.
        mCredentials.values().removeIf(cached -> pCredentialStoreId.equals(cached.credentialStoreId()));
    }

    public void clearAllCredentialStores()
    {
        mCredentialStores.clear();
    }

    public void clearAllCredentials()
    {
        mCredentials.clear();
    }

    /**
     * The three clears run one after another, not as a single step, so a concurrent reader may
     * briefly see stores gone while credentials or values remain.
     */
    public void clearAll()
    {
        clearAllCredentialStores();
        clearAllCredentials();
        clearCredentialCacheValues();
    }

    public void clearCredentialCacheValues()
    {
        mCredentialValues.clear();
    }
}
