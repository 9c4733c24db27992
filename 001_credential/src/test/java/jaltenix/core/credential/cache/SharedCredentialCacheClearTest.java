/*
 * Starts a local HTTP server as a peer, then sets the peer property to a closed port followed by
 * that server. Each check refills the shared cache singleton with fixed entries, runs one clear
 * through SharedCredentialCacheClear, and compares both what is left in the cache and the paths
 * the server received. The refill before every clear is needed because the singleton keeps its
 * state from one check to the next.
 */
package jaltenix.core.credential.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jaltenix.core.security.cache.ServerRegistryUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SharedCredentialCacheClearTest
{
    private final List<String> mCalledPaths = new ArrayList<>();
    private HttpServer mPeer;

    @BeforeEach
    void startPeer() throws Exception
    {
        // Binding port 0 and closing the socket again yields a free port where nothing listens, so
        // calls to the first peer fail to connect.
        int closedPort;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            closedPort = closed.getLocalPort();
        }

        // Port 0 lets the system choose a free port; the chosen one is read back from getAddress
        // when the property is built.
        mPeer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mPeer.createContext("/", exchange -> {
            mCalledPaths.add(exchange.getRequestURI().getPath());
            // 204 with length -1 sends no body, and a status below 300 makes the caller log no
            // warning.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        mPeer.start();
        // The first peer does not answer; the second must still be called.
        System.setProperty(ServerRegistryUtil.PEERS_PROPERTY,
                           "http://127.0.0.1:" + closedPort + ", http://127.0.0.1:" + mPeer.getAddress().getPort() + "/");
    }

    @AfterEach
    void stopPeer()
    {
        mPeer.stop(0);
        System.clearProperty(ServerRegistryUtil.PEERS_PROPERTY);
    }

    @Test
    void eachClearEmptiesItsPartAndReachesThePeers()
    {
        // Stores 1 and 2; credentials 10 (of store 1) and 20 (of store 2); values of 10 and 20. The
        // last argument lists what is left: stores, then credentials, then values.
        check(c -> c.clearCredentialStore(1L), "/core/cache/store/1", "2 10 20 10 20");
        // Removing credential 10 keeps both stores, credential 20 and both values, which gives "1
        // 2 20 10 20".
        check(c -> c.clearCredential(10L), "/core/cache/credential/10", "1 2 20 10 20");
        check(c -> c.clearCredentialsForStore(1L), "/core/cache/store/1/credentials", "1 2 20 10 20");
        check(SharedCredentialCacheClear::clearAllCredentialStores, "/core/cache/store", "10 20 10 20");
        check(SharedCredentialCacheClear::clearAllCredentials, "/core/cache/credentials", "1 2 10 20");
        // clearAll empties every map, so nothing is left and the expected text is empty.
        check(SharedCredentialCacheClear::clearAll, "/core/cache/store/all", "");
        check(SharedCredentialCacheClear::clearCredentialCacheValues, "/core/cache/credential/values", "1 2 10 20");
    }

    private void check(Consumer<SharedCredentialCacheClear> pClear, String pPath, String pLeft)
    {
        CredentialCache cache = CredentialCache.singleton();
        cache.putCredentialStore(1L, "store1");
        cache.putCredentialStore(2L, "store2");
        cache.putCredential(10L, 1L, "cred10");
        cache.putCredential(20L, 2L, "cred20");
        cache.putCredentialValue(10L, "v10");
        cache.putCredentialValue(20L, "v20");
        // Drops the paths recorded during earlier checks, so only this clear's call is compared.
        mCalledPaths.clear();

        pClear.accept(SharedCredentialCacheClear.singleton());

        StringBuilder left = new StringBuilder();
        // Each id still present adds "id ". For example, after clearCredentialStore(1) this gives
        // "2 ", then "10 20 ", then "10 20 ".
        for (Long id : List.of(1L, 2L))
            left.append(cache.getCredentialStore(id) != null ? id + " " : "");
        for (Long id : List.of(10L, 20L))
            left.append(cache.getCredential(id) != null ? id + " " : "");
        for (Long id : List.of(10L, 20L))
            left.append(cache.getCredentialValue(id) != null ? id + " " : "");
        // trim removes the trailing space the last id leaves. The path is the failure message, so
        // a failure shows which clear went wrong.
        assertEquals(pLeft, left.toString().trim(), pPath);
        // Expecting exactly one path shows that the closed port added nothing and that the live
        // peer was called once.
        assertEquals(List.of(pPath), mCalledPaths);
    }
}
