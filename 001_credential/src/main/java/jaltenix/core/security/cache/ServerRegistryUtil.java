/*
 * For each peer base URL in the property, sends an empty POST to that URL with pPath appended.
 * Peers are called one after another on the calling thread. A missing or empty property makes the
 * call do nothing. The shared client gives each connection 5 seconds and each request 10, so an
 * unreachable peer can hold the caller up to that long before the next peer is tried.
 */
package jaltenix.core.security.cache;

import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

//
// Calls the other servers of the cluster. Their base URLs come from the system property
// jaltenix.cluster.peers, separated by commas.
//
public final class ServerRegistryUtil
{
    public static final String PEERS_PROPERTY = "jaltenix.cluster.peers";

    private static final FlexLogger LOG = FlexLogger.getLogger(ServerRegistryUtil.class.getName());
    private static final HttpClient sClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private ServerRegistryUtil()
    {
    }

    //
    // Posts to pPath on every peer. A peer that fails is logged and the others are still called.
    //
    public static void makeRemoteCall(String pPath)
    {
        final String methodName = "makeRemoteCall";
        String peers = System.getProperty(PEERS_PROPERTY);
        if (FlexCommonUtils.isEmpty(peers))
        {
            return;
        }

        for (String peer : peers.split(","))
        {
            String url = peer.trim().replaceAll("/+$", "") + pPath;
            try
            {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                                                 .timeout(Duration.ofSeconds(10))
                                                 .POST(HttpRequest.BodyPublishers.noBody())
                                                 .build();
                int status = sClient.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
                // Any status of 300 or more, redirects included, is only logged; the caller gets
                // no sign of it.
                if (status >= 300)
                {
                    LOG.logWarning(methodName, "Remote call {0} answered {1}", url, status);
                }
            }
            catch (Exception e)
            {
                LOG.logWarning(methodName, e, "Remote call {0} failed", url);
            }
        }
    }
}
