/*
 * Derives a DES key from the app's own signing certificate and uses it to decrypt Base64 text. The
 * first signature's certificate is parsed as X.509, hashed with SHA-1 and written as uppercase
 * hex, and the bytes of that hex string form the key spec. Failures at each stage are printed, and
 * decrypt then returns null.
 */
package com.tortanix.channel.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 签名工具 <br />
 * 用于签名的SHA1生成算法，以及解密的DES算法
 * 
 */
public class SignUtil {

	private static String getCertificateSHA1(Context context) {

		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Only the first signature is used, so an app with several signers is keyed on whichever
		// comes first.
		Signature[] signatures = packageInfo.signatures;
		byte[] cert = signatures[0].toByteArray();

		InputStream input = new ByteArrayInputStream(cert);

		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (Exception e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String hexString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			byte[] publicKey = md.digest(c.getEncoded());
			hexString = byte2HexFormatted(publicKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}

		return hexString;
	}

	/**
	 * 根据SHA1值，转化成固定格式
	 *
	 * @param arr
	 */
	private static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			// toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the last
			// two digits are kept; a one-digit result such as "a" for 10 is padded to "0a". Each
			// byte thus becomes exactly two uppercase digits, 40 for a SHA-1 digest.
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1)
				h = "0" + h;
			if (l > 2)
				h = h.substring(l - 2, l);
			str.append(h.toUpperCase());
		}
		return str.toString();
	}

	private static SecretKey getSecretKey(Context context) {
		SecretKey okey = null;
		try {
			// DESKeySpec uses only the first 8 bytes, here the first 8 hex characters, so only the
			// leading 4 digest bytes shape the key.
			String signCER_biz = getCertificateSHA1(context);
			// 生成des加解密时的key
			DESKeySpec dks = new DESKeySpec(signCER_biz.getBytes());
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			okey = factory.generateSecret(dks);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return okey;
	}

	public static String decrypt(String data, Context context) {
		String result = null;
		try {
			SecretKey key = getSecretKey(context);
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// The IV is one cipher block long (8 bytes for DES) and is the same on every call, so
			// the data must have been encrypted with that same IV and key.
			IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] decrypt = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
			// The decrypted bytes are turned into text with the platform default charset.
			result = new String(decrypt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
