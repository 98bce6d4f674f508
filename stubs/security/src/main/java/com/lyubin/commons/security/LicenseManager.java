/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had. A licence is
 * "<base64 properties>.<base64 SHA256withRSA signature>"; it must verify against the vendor's public key below, whose
 * private half nobody here holds, so no licence text passes. Accepted licences are kept in the user preferences.
 */
package com.lyubin.commons.security;

import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.prefs.Preferences;

import com.lyubin.commons.security.system.UID;

public class LicenseManager {

	private static final String VENDOR_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk0amHPbuQSqPKOjZoWnR/q2LMZizUWb5wwaVrLrHnvYhLsEhg2GKSZnqPa3kCCN/C5tfXfblCyT7Bgt47KnQh0XFYvosnZ3APv5CShjzjOGbdK4lWV2uR0kRSdFq/JmfIKCNeBl/DqmT2Fo+1+j2XEB+VuFDY3pL+ewd0ceNQyNaqbTbGVFPK/3xk9VO76SqttYNDmT1yuXcAY+gRhQPZkqeROMcPvNKRZqimafldDx+C/qibvbGUlQXOXY9CMCI07kRgo+fJuRHHgx/CjJBbTokBplfSWvoRECp1V/V1Jvbvy3XcBFikIuX3/sphDPpwVsg5FRefcXhyztcNapfbQIDAQAB";

	private static String productId;
	private static String license;

	/**
	 * Reads the stored licence of the product; with none stored the features read unlicensed.
	 * 
	 * @throws LicenseManagerException when the stored licence does not verify (getLicense() then still returns it)
	 */
	public static synchronized void init(String productId) throws LicenseManagerException {
		LicenseManager.productId = productId;
		license = prefs().get(productId + "_license", null);
		Feature.install(unlicensed());
		if (license != null) {
			Feature.install(verify(license));
		}
	}

	public static synchronized String getLicense() {
		return license;
	}

	/**
	 * Installs a licence (null removes it).
	 * 
	 * @throws LicenseManagerException when the text does not verify; nothing changes then
	 */
	public static synchronized void setLicense(String text) throws LicenseManagerException {
		if (text == null) {
			prefs().remove(productId + "_license");
			license = null;
			Feature.install(unlicensed());
			return;
		}
		Feature.install(verify(text));
		prefs().put(productId + "_license", text);
		license = text;
	}

	public static synchronized void done() {
		Feature.install(unlicensed());
	}

	private static Feature<?>[] unlicensed() {
		return new Feature<?>[] { new FeatureTrial(Boolean.TRUE) };
	}

	private static Feature<?>[] verify(String text) throws LicenseManagerException {
		Properties props = new Properties();
		try {
			String[] parts = text.trim().split("\\.");
			if (parts.length != 2) {
				throw new IllegalArgumentException("not a signed licence");
			}
			byte[] payload = Base64.getMimeDecoder().decode(parts[0]);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY)));
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key);
			signature.update(payload);
			if (!signature.verify(Base64.getMimeDecoder().decode(parts[1]))) {
				throw new IllegalArgumentException("bad signature");
			}
			props.load(new StringReader(new String(payload, "UTF-8")));
		} catch (Exception e) {
			throw new LicenseManagerException("Invalid license format", LicenseManagerException.INVALID_FORMAT);
		}
		if (!productId.equalsIgnoreCase(props.getProperty("product"))) {
			throw new LicenseManagerException("Invalid product edition", LicenseManagerException.INVALID_EDITION);
		}
		if (!UID.get().equals(props.getProperty("cid"))) {
			throw new LicenseManagerException("The license is for another computer", LicenseManagerException.INVALID_FORMAT);
		}
		Date expiry = null;
		try {
			if (props.getProperty("expires") != null) {
				expiry = new SimpleDateFormat("yyyy-MM-dd").parse(props.getProperty("expires"));
			}
		} catch (Exception e) {
			throw new LicenseManagerException("Invalid license format", LicenseManagerException.INVALID_FORMAT);
		}
		return new Feature<?>[] { new FeatureTrial(Boolean.valueOf(props.getProperty("trial"))),
				new FeatureExpirationDate(expiry), new FeatureUserFirstName(props.getProperty("first")),
				new FeatureUserLastName(props.getProperty("last")), new FeatureUserEmail(props.getProperty("email")),
				new FeatureMiteRelEdition(props.getProperty("product")) };
	}

	private static Preferences prefs() {
		return Preferences.userRoot().node("com/lyubin/commons/security");
	}
}
