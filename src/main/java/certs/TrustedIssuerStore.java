/*
 * Indexes trusted CA certificates by subject name so that a certificate's issuer can be found by
 * name and then confirmed by signature. The constructor groups the CAs once. Lookups then read
 * that grouping without changing it, and equality is decided by the grouping alone.
 */
package certs;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import okhttp3.internal.tls.TrustRootIndex;

public final class TrustedIssuerStore implements TrustRootIndex {
   /**
    * Maps each subject X500Principal to a LinkedHashSet of CAs with that subject. Insertion order
    * is kept, so lookups try CAs in the order they were passed in.
    */
   private final Map issuersByPrincipal;

   public TrustedIssuerStore(X509Certificate... caCerts) {
      Map m = new LinkedHashMap();

      // Passing no CAs leaves the map empty, so every later lookup returns null. A certificate
      // passed twice collapses into one set entry.
      for (X509Certificate caCert : caCerts) {
         X500Principal key = caCert.getSubjectX500Principal();
         Object issuers = m.get(key);
         if (issuers == null) {
            Set created = new LinkedHashSet();
            m.put(key, created);
            issuers = created;
         }

         ((Set)issuers).add(caCert);
      }

      this.issuersByPrincipal = m;
   }

   // Returns the first CA with the certificate's issuer name whose key verifies its signature.
   @Override
   public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
      X500Principal issuerPrincipal = cert.getIssuerX500Principal();
      // Names are compared first, so only CAs whose subject equals this certificate's issuer are
      // tried.
      Set issuers = (Set)this.issuersByPrincipal.get(issuerPrincipal);
      if (issuers == null) {
         return null;
      } else {
         for (Object element : issuers) {
            X509Certificate issuer = (X509Certificate)element;

            // Any exception from verify, such as a wrong key or a bad signature, only skips this
            // candidate. For example, with two CAs sharing a name where the first has the wrong
            // key, the second is returned.
            try {
               cert.verify(issuer.getPublicKey());
            } catch (Exception e) {
               continue;
            }

            return issuer;

         }

         return null;
      }
   }

   @Override
   public boolean equals(Object other) {
      // Two stores are equal when their name-to-CA groupings are equal, whatever order their CAs
      // were passed in.
      return other == this || other instanceof TrustedIssuerStore && ((TrustedIssuerStore)other).issuersByPrincipal.equals(this.issuersByPrincipal);
   }

   @Override
   public int hashCode() {
      return this.issuersByPrincipal.hashCode();
   }
}
