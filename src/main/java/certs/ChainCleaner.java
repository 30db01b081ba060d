/*
 * Supplies an abstract hook for cleaning a certificate chain for a hostname. The companion gets a
 * platform-specific cleaner for a trust manager from OkHttp's Platform.
 */
package certs;

import okhttp3.internal.platform.Platform;

import java.util.List;

import javax.net.ssl.X509TrustManager;

public abstract class ChainCleaner {
   public static final Companion Companion = new Companion();

   public abstract List clean(List chain, String hostname);

   public static final class Companion {
      public final ChainCleaner forTrustManager(X509TrustManager trustManager) {
         return Platform.Companion.get().buildCertificateChainCleaner(trustManager);
      }

      private Companion() {
      }
   }
}
