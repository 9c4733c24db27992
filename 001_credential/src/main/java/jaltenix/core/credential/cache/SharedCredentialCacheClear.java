/*
 * Clears entries from this server's CredentialCache, then passes a matching path to
 * ServerRegistryUtil.makeRemoteCall. Every method is synchronized on the one shared instance, so
 * clears issued through it run one at a time on this server.
 */
package jaltenix.core.credential.cache;

import jaltenix.core.security.cache.ServerRegistryUtil;

//
// Each clear method clears both our local credential cache, and the credential cache of the other servers
//
public class SharedCredentialCacheClear
{
    /**
     * Created eagerly at class load, so singleton() needs no locking and every caller shares one
     * instance and one monitor.
     */
    private static final SharedCredentialCacheClear sSingleton = new SharedCredentialCacheClear();

    private SharedCredentialCacheClear()
    {
    }

    public static SharedCredentialCacheClear singleton()
    {
        return sSingleton;
    }

    public synchronized void clearCredentialStore(Long pCredentialStoreId)
    {
        // The local clear runs before the remote call, so if makeRemoteCall throws, this server's
        // cache is already cleared.
        CredentialCache.singleton().clearCredentialStore(pCredentialStoreId);

        // The id is appended by string concatenation, so store id 42 gives the path
        // /core/cache/store/42.
        ServerRegistryUtil.makeRemoteCall("/core/cache/store/" + pCredentialStoreId);
    }

    public synchronized void clearCredential(Long pCredentialId)
    {
        CredentialCache.singleton().clearCredential(pCredentialId);

        ServerRegistryUtil.makeRemoteCall("/core/cache/credential/" + pCredentialId);
    }

    public synchronized void clearCredentialsForStore(Long pCredentialStoreId)
    {
        CredentialCache.singleton().clearCredentialsForStore(pCredentialStoreId);

        ServerRegistryUtil.makeRemoteCall("/core/cache/store/" + pCredentialStoreId + "/credentials");
    }

    public synchronized void clearAllCredentialStores()
    {
        CredentialCache.singleton().clearAllCredentialStores();

        ServerRegistryUtil.makeRemoteCall("/core/cache/store");
    }

    public synchronized void clearAllCredentials()
    {
        CredentialCache.singleton().clearAllCredentials();

        ServerRegistryUtil.makeRemoteCall("/core/cache/credentials");
    }

    public synchronized void clearAll()
    {
        CredentialCache.singleton().clearAll();

        ServerRegistryUtil.makeRemoteCall("/core/cache/store/all");
    }

    public synchronized void clearCredentialCacheValues()
    {
        CredentialCache.singleton().clearCredentialCacheValues();

        ServerRegistryUtil.makeRemoteCall("/core/cache/credential/values");
    }
}
