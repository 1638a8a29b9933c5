/*
 * Turns a pipe-delimited credential string into 802.1X enterprise settings on an Android
 * WifiConfiguration, acting as a WifiController.ConfigFiller. configureEnterprise splits the
 * string and, for SIM, AKA and AKA', builds a new identity from the device's MCC and MNC. It then
 * sets EAP key management with WPA and RSN ciphers. Finally it writes the EAP values in one of two
 * ways: below SDK 18 through reflection on the per-field API, and otherwise through a
 * WifiEnterpriseConfig. The parsed values stay in instance fields that the getters read
 * afterwards, so an instance holds the values of its latest accepted parse. The remaining helpers
 * build and split the same string format without touching any configuration.
 */
package com.rallerix.library;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiEnterpriseConfig.Eap;
import android.net.wifi.WifiEnterpriseConfig.Phase2;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class EapWifiConfigurator implements WifiController.ConfigFiller
{
	private static final String CLIENT_CERT_FIELD = "client_cert";
	private static final String CA_CERT_FIELD = "ca_cert";
	private static final String ANONYMOUS_IDENTITY_FIELD = "anonymous_identity";
	private static final String ENTERPRISE_FIELD_CLASS  = "android.net.wifi.WifiConfiguration$EnterpriseField";
	private static final String EAP_TLS = "TLS";
	private static final String EAP_TTLS = "TTLS";
	private static final String EAP_PEAP = "PEAP";
	private static final String EAP_PWD = "PWD";
	private static final String EAP_SIM = "SIM";
	private static final String EAP_AKA = "AKA";
	private static final String EAP_AKA_PRIME = "AKA'";
	private static final String USER_CERT_KEYSTORE_URI = "keystore://USRCERT_CertificateName";
	private static final String USER_KEY_KEYSTORE_URI = "keystore://USRPKEY_CertificateName";
	private static final String PHASE2_PAP = "PAP";
	private static final String PHASE2_MSCHAP = "MSCHAP";
	private static final String PHASE2_MSCHAPV2 = "MSCHAPV2";
	private static final String PHASE2_GTC = "GTC";
	private static final String ABC_TOKEN = "ABC";
	private static final String EMPTY_STRING = "";
	private static final String SYSTEM_CA_PATH = "/system/etc/security/cacerts";
	private static final String PRIVATE_KEY_FIELD = "private_key";
	private static final String PHASE2_FIELD = "phase2";
	private static final String PASSWORD_FIELD = "password";
	private static final String IDENTITY_FIELD = "identity";
	private static final String EAP_FIELD = "eap";

	/**
	 * Supplies the device's MCC and MNC through getDeviceInfo when a SIM, AKA or AKA' identity has
	 * to be built.
	 */
	private BandwidthManager app = null;
	/**
	 * Parsed credential parts from the last configureEnterprise call that had at least three
	 * parts; a shorter string leaves the previous values in place.
	 */
	private String identity = "";
	private String password = "";
	private String method = "";
	private String phase2 = "";
	private String anonymousIdentity = "";

	public EapWifiConfigurator(BandwidthManager app)
	{
		this.app = app;
	}
	
	/**
	 * Passes no CA certificate, Passpoint data or roaming consortium IDs. The native path
	 * therefore falls back to the system CA path on SDK 24 and later and skips Passpoint setup.
	 */
	@Override
	public void configure(WifiConfiguration config, String ssid, String security, String password)
	{ this.configureEnterprise(config, ssid, security, password, "", "", "", "", "", null); }
	
	/**
	 * Expects credentials as identity|password|method|phase2|anonymous, so no part may itself
	 * contain a pipe; for the other String arguments an empty string means not set.
	 */
	public void configureEnterprise(
		WifiConfiguration configuration, String ssid, String security, String credentials,
		String caCertificate, String plmn, String realm,
		String fqdn, String providerFriendlyName, long[] roamingConsortiumIds)
	{
		// Credentials are pipe-delimited: identity|password|method|phase2|anonymous
		String[] parts = credentials.split("\\|");
		// String.split drops trailing empty strings, so "jdoe|pw|PEAP||" yields three parts with
		// empty phase2 and anonymous identity. "jdoe|pw" yields two parts and is rejected with
		// only a log line, leaving the configuration untouched.
		if (parts.length < 3)
		{ Logger.log("Preshared key must contain username, password, method, phase2, (optional) anonymous (pipe-delimited; e.g. jdoe|mypwd123|PEAP|MSCHAPV2)"); }
		else
		{
			this.identity = parts[0];
			this.password = parts[1];
			this.method = parts[2];
			this.phase2 = (parts.length >= 4) ? parts[3] : "";
			this.anonymousIdentity = (parts.length >= 5) ? parts[4] : "";
			// For SIM, AKA and AKA' the first part is kept only as a source for a new identity.
			// Password and anonymous identity are cleared, and the identity stays empty unless one
			// of the cases below builds it.
			if (this.method.equals(EAP_SIM) || this.method.equals(EAP_AKA) || this.method.equals(EAP_AKA_PRIME))
			{
				String userIdentity = identity;
				this.identity = "";
				this.anonymousIdentity = "";
				this.password = "";

				String sim = this.method.equals(EAP_SIM) ? "1" : "0";
				String mcc = app.getDeviceInfo().getMcc();
				String mnc = app.getDeviceInfo().getMnc();

				// With the literal IMSI the identity becomes prefix + MCC + "@" + MNC; e.g. SIM
				// with MCC 310 and MNC 260 gives "1310@260". It stays empty if either code is
				// missing.
				if (userIdentity.equals("IMSI"))
				{
					if ((mcc.length() > 0) && (mnc.length() > 0))
					{ identity = sim + mcc + "@" + mnc; }
				}
				else if (userIdentity.length() > 0)
				{
					// An identity that already holds an "@" is only prefixed, e.g. AKA with
					// "abc@x" gives "0abc@x". Otherwise "@" + MNC is appended, and nothing is set
					// when the MNC is empty.
					if (userIdentity.contains("@"))
					{
						identity = sim  + userIdentity;
					}
					else
					{
						if (mnc.length() > 0)
						{ identity = sim + userIdentity + "@" + mnc; }
					}
				}
				// When no identity was built, the masked prefix/MCC/MNC candidate is logged
				// instead, so the missing code can be seen.
				Logger.log("EAP " + this.method + " (" +
						((userIdentity.length() == 0) || userIdentity.equals("IMSI") ? userIdentity : Logger.mask(userIdentity)) + "): " +
						((identity.length() > 0) ? Logger.mask(identity) : "empty (" + Logger.mask(sim + mcc + "@" + mnc) + ")"));
			}

			// Allowed key management
			configuration.allowedKeyManagement.clear();
			// Key management is cleared before setting so bits from an earlier filler do not
			// remain; both 802.1X and WPA-EAP are allowed.
			configuration.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
			configuration.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
			// Allowed ciphers and protocols
			configuration.allowedGroupCiphers.clear();
			// Each set is cleared first. Group ciphers then allow CCMP, TKIP and both WEP sizes,
			// pairwise ciphers allow CCMP and TKIP, and protocols allow RSN and WPA.
			configuration.allowedGroupCiphers.set(GroupCipher.CCMP);
			configuration.allowedGroupCiphers.set(GroupCipher.TKIP);
			configuration.allowedGroupCiphers.set(GroupCipher.WEP104);
			configuration.allowedGroupCiphers.set(GroupCipher.WEP40);
			configuration.allowedPairwiseCiphers.clear();
			configuration.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);
			configuration.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);
			configuration.allowedProtocols.clear();
			configuration.allowedProtocols.set(Protocol.RSN);
			configuration.allowedProtocols.set(Protocol.WPA);

			// Use reflection
			if (Build.VERSION.SDK_INT < 18)
			{
				// Below SDK 18 there is no WifiEnterpriseConfig, so each EAP value is a public
				// WifiConfiguration field holding an EnterpriseField object that is written
				// through its setValue method.
				Logger.log("EAP reflection");
				try
				{
					Class<?> eapEnterpriseClass = null;
					// getClasses returns public member classes, matched here by binary name with
					// the '$' separator. If none matches, only the key and cipher settings above
					// apply.
					for (Class<?> arg : WifiConfiguration.class.getClasses())
					{
						if (arg.getName().equals(ENTERPRISE_FIELD_CLASS))
						{ 
							eapEnterpriseClass = arg;
							break;
					    }
					}
					if (eapEnterpriseClass == null)
					{ Logger.log("Unable to get EAP class"); }
					else
					{
						// get the field
						Field caCertField = null;
						Field eapField = null;
						Field identityField = null;
						Field passwordField = null;
						Field phase2Field = null;
						Field anonymousIdentityField = null;

						// Fields are picked out by name; the client certificate and private key
						// fields are matched but left unset.
						Field[] arrEnterpriseFields = WifiConfiguration.class.getFields();
						for(Field varField : arrEnterpriseFields)
						{
							if (varField.getName().equals(ANONYMOUS_IDENTITY_FIELD))
							{
								anonymousIdentityField = varField;
							}else if (varField.getName().equals(CA_CERT_FIELD))
							{
								caCertField = varField;
							}else if (varField.getName().equals(CLIENT_CERT_FIELD))
							{
								// Client certificate is not configured
							}else if (varField.getName().equals(EAP_FIELD))
							{
								eapField = varField;
							}else if (varField.getName().equals(IDENTITY_FIELD))
							{
								identityField = varField;
							}else if (varField.getName().equals(PASSWORD_FIELD))
							{
								passwordField = varField;
							}else if (varField.getName().equals(PHASE2_FIELD))
							{
								phase2Field = varField;
							}else if (varField.getName().equals(PRIVATE_KEY_FIELD))
							{
								// Private key is not configured
							}
						}

						// Now get setValue methods
						Method setValueMethod = null;
						// The first public method named setValue is taken without checking its
						// parameter list.
						for (Method method : eapEnterpriseClass.getMethods()) 
						{
							if (method.getName().trim().equals("setValue"))
							{ 
								setValueMethod = method;
								break;
							}
						}

						// Now configure the config using reflection
						setValueMethod.invoke(
							eapField.get(configuration), this.method);
						// Each field.get(configuration) returns this configuration's
						// EnterpriseField object, which setValue fills with the string. A field or
						// method that was not found makes the call throw into the catch below,
						// which only logs it, and values written before that stay written.
						setValueMethod.invoke(
							phase2Field.get(configuration), this.phase2);
						setValueMethod.invoke(
							anonymousIdentityField.get(configuration), this.anonymousIdentity);
						// The CA certificate field is written with an empty string, so no CA is
						// configured on this path.
						setValueMethod.invoke(
							caCertField.get(configuration), "");
						setValueMethod.invoke(
							identityField.get(configuration), identity);
						setValueMethod.invoke(
							passwordField.get(configuration), this.password);
					}
				}
				catch (Exception e)
				{ Logger.logException(e); }
			}
			// Native configuration
			else
			{
				Logger.log("EAP native");

				// Only non-empty values are copied, so an empty identity, anonymous identity or
				// password leaves the WifiEnterpriseConfig default as it is.
				WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
				if (identity.length() > 0)
				{ enterpriseConfig.setIdentity(identity); }
				if (anonymousIdentity.length() > 0)
				{ enterpriseConfig.setAnonymousIdentity(anonymousIdentity); }
				if (password.length() > 0)
				{ enterpriseConfig.setPassword(password); }
				if (caCertificate.length() > 0)
				{
					// A certificate that fails to parse comes back as null and is skipped, leaving
					// the CA certificate unset for the check below.
					X509Certificate x509Certificate = parseCertificate(caCertificate);
					if (x509Certificate != null)
					{
						// getBasicConstraints returns -1 for a non-CA certificate, otherwise the
						// allowed path length.
						Logger.log("Cert basic contraints: " + Integer.toString(x509Certificate.getBasicConstraints()));
						Logger.log("Cert serial number: " + x509Certificate.getSerialNumber().toString());
						Logger.log("Cert algorithm: " + x509Certificate.getSigAlgOID());
						Logger.log("Cert version: " + Integer.toString(x509Certificate.getVersion()));
						enterpriseConfig.setCaCertificate(x509Certificate);
					}
				}
				// Without a readable CA certificate the server's certificate is checked against the
				// device's trusted roots, so one that no trusted root signed is refused.
				if ((enterpriseConfig.getCaCertificate() == null) && (Build.VERSION.SDK_INT >= 24))
				{ enterpriseConfig.setCaPath(SYSTEM_CA_PATH); }
				// setPlmn and setRealm exist from SDK 23 onward, so they are only called there.
				if (Build.VERSION.SDK_INT >= 23)
				{
					if (plmn.length() > 0)
					{ enterpriseConfig.setPlmn(plmn); }
					if (realm.length() > 0)
					{ enterpriseConfig.setRealm(realm); }
				}
				// Method names match exactly and case-sensitively; an unknown or empty name calls
				// no setter.
				if (this.method.equals(EAP_PEAP))
				{ enterpriseConfig.setEapMethod(Eap.PEAP); }
				else if (this.method.equals(EAP_TLS))
				{ enterpriseConfig.setEapMethod(Eap.TLS); }
				else if (this.method.equals(EAP_TTLS))
				{ enterpriseConfig.setEapMethod(Eap.TTLS); }
				else if (this.method.equals(EAP_PWD))
				{ enterpriseConfig.setEapMethod(Eap.PWD); }
				else if (this.method.equals(EAP_SIM))
				{ enterpriseConfig.setEapMethod(Eap.SIM); }
				else if (this.method.equals(EAP_AKA))
				{ enterpriseConfig.setEapMethod(Eap.AKA); }
				else if (this.method.equals(EAP_AKA_PRIME))
				{ enterpriseConfig.setEapMethod(Eap.AKA_PRIME); }
				// An empty phase2, as produced by a three-part credential string, sets no phase-2
				// method.
				if (this.phase2.equals(PHASE2_PAP))
				{ enterpriseConfig.setPhase2Method(Phase2.PAP); }
				else if (this.phase2.equals(PHASE2_MSCHAP))
				{ enterpriseConfig.setPhase2Method(Phase2.MSCHAP); }
				else if (this.phase2.equals(PHASE2_MSCHAPV2))
				{ enterpriseConfig.setPhase2Method(Phase2.MSCHAPV2); }
				else if (this.phase2.equals(PHASE2_GTC))
				{ enterpriseConfig.setPhase2Method(Phase2.GTC); }

				configuration.enterpriseConfig = enterpriseConfig;

				// Passpoint values go on the WifiConfiguration itself, and only on SDK 23 or later
				// when an FQDN is given. Without an FQDN the friendly name and consortium IDs are
				// not applied either.
				if ((Build.VERSION.SDK_INT >= 23) && (fqdn.length() > 0))
				{
					Logger.log("Configure passpoint: " + fqdn + ", " + providerFriendlyName);
					if (fqdn.length() > 0)
					{ configuration.FQDN = fqdn; }
					if (providerFriendlyName.length() > 0)
					{ configuration.providerFriendlyName = providerFriendlyName; }
					if (roamingConsortiumIds != null)
					{ configuration.roamingConsortiumIds = roamingConsortiumIds; }
				}
			}
		}
	}

	/**
	 * Parses one certificate from the string's bytes in the platform default charset;
	 * CertificateFactory accepts PEM text or DER. Any failure is logged and yields null instead of
	 * throwing.
	 */
	private X509Certificate parseCertificate(String cert)
	{  
		InputStream is = null;
		try 
		{
			try 
			{
				CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
				// And load the certificate
				is = new ByteArrayInputStream(cert.getBytes());
				return (X509Certificate)certFactory.generateCertificate(is);
			} 
			catch (Exception e) 
			{
				Logger.logException(e, false);
				return null;
			}
		} 
		finally
		{
			// The finally block runs after both the return of the certificate and the null return;
			// errors from close are ignored.
			if (is != null)
			{ try { is.close(); } catch (Exception e) { } }
		}
	}

	/**
	 * The getters return the values of the last accepted parse with the SIM/AKA rewrite applied,
	 * so for those methods password and anonymous identity are empty.
	 */
	public String getIdentity()
	{ return this.identity; }

	public String getAnonymousIdentity()
	{ return this.anonymousIdentity; }

	public String getPassword()
	{ return this.password; }

	public String getMethod()
	{ return this.method; }

	public String getPhase2()
	{ return this.phase2; }

	/**
	 * Inverse of the split in configureEnterprise; e.g. ("jdoe","pw","TLS","","") gives
	 * "jdoe|pw|TLS||", which still splits into three valid parts.
	 */
	public String buildCredentials(String identity, String password, String method, String phase2, String anonymous)
	{ return identity + "|" + password + "|" + method + "|" + phase2 + "|" + anonymous; }

	/**
	 * Applies the same three-part minimum as configureEnterprise; an empty string splits into one
	 * part and fails.
	 */
	public Boolean isValidCredentials(String credentials)
	{
		String[] parts = credentials.split("\\|");
		if (parts.length < 3)
		{ return false; }
		return true;
	}

	/**
	 * The extract helpers use configureEnterprise's thresholds: identity, password and method need
	 * at least three parts, phase2 needs four and anonymous identity five, otherwise they return
	 * an empty string.
	 */
	public String extractIdentity(String credentials)
	{
		String[] parts = credentials.split("\\|");
		if (parts.length >= 3)
		{ return parts[0]; }
		return "";
	}

	/**
	 * An empty phase2 between non-empty parts is kept, e.g. "a|b|PEAP||anon" splits into five
	 * parts with "anon" at index 4.
	 */
	public String extractAnonymousIdentity(String credentials)
	{
		String[] parts = credentials.split("\\|");
		if (parts.length >= 5)
		{ return parts[4]; }
		return "";
	}

	public String extractPassword(String credentials)
	{
		String[] parts = credentials.split("\\|");
		if (parts.length >= 3)
		{ return parts[1]; }
		return "";
	}

	public String extractMethod(String credentials)
	{
		String[] parts = credentials.split("\\|");
		if (parts.length >= 3)
		{ return parts[2]; }
		return "";
	}

	public String extractPhase2(String credentials)
	{
		String[] parts = credentials.split("\\|");
		if (parts.length >= 4)
		{ return parts[3]; }
		return "";
	}
}
