package com.ralnonex.data.lib.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Implements a {@link X509TrustManager} that trusts a domain. The domains
 * should be of the following pattern www.example.com
 *
 * Certificate chain validation will be performed via the default X50TrustManager.
 *
 */
public class MatchDomainTrustManager implements X509TrustManager {
    private static final String TAG = MatchDomainTrustManager.class.getSimpleName();

    /** The domain we should listen to.*/
    private String domain;

    /** The built-in X509TrustManager used to check all the certificates. */
    private X509TrustManager  defaultTrustManager;

    /** All accepted issuers -i.e. certificates issuers-. */
    private X509Certificate[] acceptedIssuers;

    public MatchDomainTrustManager(String domain) throws GeneralSecurityException {
        if (domain == null) {
            throw new IllegalArgumentException("domain can not be null");
        }
        this.domain = domain;

        try {
            // Find the default X509Trustmanager.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            tmf.init((KeyStore) null);
            this.defaultTrustManager = findX509TrustManager(tmf);
            if (defaultTrustManager == null) {
                throw new IllegalStateException("Couldn't find X509TrustManager");
            }

            // Collect all accepted issuers from the default trust manager.
            List<X509Certificate> allIssuers = new ArrayList<X509Certificate>();
            for (X509Certificate cert : defaultTrustManager.getAcceptedIssuers()) {
                allIssuers.add(cert);
            }
            this.acceptedIssuers = allIssuers.toArray(new X509Certificate[allIssuers.size()]);

        } catch (AssertionError e) {
            throw new GeneralSecurityException(e);
        }
    }


    /**
     * Returns the first X509TrustManager, or null when there is none; the constructor then throws.
     */
    private static X509TrustManager findX509TrustManager(TrustManagerFactory tmf) {
        TrustManager tms[] = tmf.getTrustManagers();
        for (int i = 0; i < tms.length; i++) {
            if (tms[i] instanceof X509TrustManager) {
                return (X509TrustManager) tms[i];
            }
        }

        return null;
    }

    /**
     * Get a list of the server domains the certificate secures
     *
     * @param certificate a javax X509 certificate
     * @return A list of the domain names associated with the certificate
     */
    private static ArrayList<String> getDomains(X509Certificate certificate) {
        // The subject CN comes first, then the alternative names. Going through a HashSet drops
        // duplicates but leaves the order unspecified. An empty CN stays in the list as "".
        ArrayList<String> domains = new ArrayList<String>();
        String subjectCN = getSubjectCN(certificate);
        domains.add(subjectCN);
        domains.addAll(getSubjectAlternativeDomains(certificate));

        // Truncate it to remove duplicates. Set only allows unique values.
        Set<String> uniqueDomains = new HashSet<String>();
        uniqueDomains.addAll(domains);
        domains.clear();
        domains.addAll(uniqueDomains);

        return domains;
    }

    /**
     * Get a list of the subject alternative domains from a certificate.
     *
     * @param certificate An X509 certificate
     * @return A list of the subject alternative domains
     */
    private static ArrayList<String> getSubjectAlternativeDomains(X509Certificate certificate) {
        ArrayList<String> domains = new ArrayList<String>();
        try {
            Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();

            if (subjectAlternativeNames != null) {
                for (List<?> list : subjectAlternativeNames) {
                    // Index 1 holds the name value. Entries whose value is a string are added, IP
                    // addresses included.
                    if (list.get(1) instanceof String) {
                        domains.add((String) list.get(1));
                    }
                }
            }
        }
        catch (CertificateParsingException e) {
            // On a parse failure the list is empty, leaving only the CN.
            e.printStackTrace();
        }
        return domains;
    }

    /**
     * Get the subject CN domain as a string.
     *
     * @param certificate an X509 certificate object.
     * @return the CN domain (e.g. *.example.com) secured by this certificate.
     */
    private static String getSubjectCN(X509Certificate certificate) {
        String stringCN;
        try {
            Principal subjectPrincipal = certificate.getSubjectDN();
            String subjectPieces[] = subjectPrincipal.getName().split(",");
            String subject = subjectPieces[0];
            stringCN = subject.substring(subject.indexOf("=") + 1);
        } catch (StringIndexOutOfBoundsException error) {
            stringCN = "";
        }
        return stringCN;
    }

    /**
     * Checks if wildcard, a certificate, has something like: *.example.com
     *
     * @param certDomains list of certificate domain(s)
     * @param serverDomain the server domain hostname
     * @return true if server domain is in the list of certificate domain(s)
     */
    private static boolean wildcardTo(ArrayList<String> certDomains, String serverDomain) {
        // Returns true at the first matching name; an empty list gives false.
        boolean wildcard = false;
        for (String item : certDomains) {
            if (verifyDomain(item, serverDomain)) {
                wildcard = true;
                break;
            }
        }
        return wildcard;
    }

    /**
     * Verify that the certificate domain name is a valid match for the server domain
     *
     * @param certName A domain name. May contain a single instance of the '*' wildcard.
     * @param host The hostname which should be a match to {@code certName}.
     * @return true if certName matches host, else false.
     */
    private static boolean verifyDomain(String certName, String host) {
        boolean verified = false;
        String[] certNameItems = certName.split("\\.");
        String[] hostItems = host.split("\\.");

        if (certNameItems.length == hostItems.length) {
            verified = true;
            for (int i = 0; i < certNameItems.length; i++) {
                if (!(certNameItems[i].equals("*") || certNameItems[i].equals(hostItems[i]))) {
                    verified = false;
                    break;
                }
            }
        }
        return verified;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Let the default trust manager decide if client certificates are accepted.
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        /*
         * We should use built-in certificate chain checking, because this
         * only checks the domain.
         */
        boolean chainValidated = false;

        for (int index = 0, size = Math.min(chain.length, 1); index < size && !chainValidated; index++) {
            X509Certificate certificate = chain[index];
            ArrayList<String> certDomains = getDomains(certificate);
            chainValidated = wildcardTo(certDomains, domain);
        }
        // The default chain validation below runs only after a name has matched.
        if (!chainValidated) {
            throw new CertificateException("Client Listener domain or wildcard not present in X509 Chain");
        }

        //let's now check the certificate
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The same array built in the constructor is returned on every call.
        return acceptedIssuers;
    }
}
