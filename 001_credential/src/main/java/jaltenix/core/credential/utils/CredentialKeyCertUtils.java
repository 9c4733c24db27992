/*
 * Installs the Bouncy Castle security provider at most once per JVM: the name lookup skips adding
 * it when it is present, and synchronized keeps two threads from both adding it.
 */
package jaltenix.core.credential.utils;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class CredentialKeyCertUtils
{
  private CredentialKeyCertUtils()
  {
  }

  public static synchronized void registerBouncyCastleProvider()
  {
    if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
    {
      Security.addProvider(new BouncyCastleProvider());
    }
  }
}
