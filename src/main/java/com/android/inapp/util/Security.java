package com.android.inapp.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods. For a secure implementation, all of this code
 * should be implemented on a server that communicates with the
 * application on the device. Here it is executed on the device.
 * 用于利用秘钥验证消费的类
 */
public class Security {

	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	/**
	 * The signature must have been made with SHA1withRSA by the private key matching
	 * base64PublicKey.
	 */
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	public static final String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAw6+WBhmW0KyCV2KKdaXkh1KBkQrrm2DY7O3Zb7zrXU/lX06HBTkI6K94ji+nYlVp6YWnNJmSx6xtnW9CQsAw4zKBmc4QdLqd+D2fDOCHnuKhabnz+8DjfqZH4DoWs8PoI/+qhffZ55vkTN52DmItnc+9AA1r+EeYZ2HmrksNeNdiOERCuwx+SwBkj2Up90t5pVj9OXjpMSaDdA68wp4m3zC+6LMi/US2h3B4FCIzoCdQ2bH3l+dwhxz8A1tPsREcqCKBsEAjVAKwayrydjD8Ra4sYAKp+HtR7n95UShKnssK0UYSVghUJcZmk17y/jOI7PJyta7cHHDvqvpzMR4KywIDAQAB";
		

	/**
	 * 校验购买数据的签名
	 * @param signedData
	 * @param signature
	 * @return 返回是否检验成功
	 * @throws Exception
	 */
	public static boolean verifyPurchase(String signedData, String signature) throws Exception {
		// If the data, key or signature is empty, this returns false instead of throwing.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
				|| TextUtils.isEmpty(signature)) {
			return false;
		}
		return doVerify(signedData, signature);
	}

	
	/**
	 * 用公钥校验 RSA 签名
	 * @param signData
	 * @param sign
	 * @return 返回检验结果
	 * @throws Exception
	 */
	public static boolean doVerify(String signData, String sign) throws Exception {
		if (TextUtils.isEmpty(signData) || TextUtils.isEmpty(base64PublicKey)
				|| TextUtils.isEmpty(sign)) {
			return false;
		}
		// The key is Base64 X.509 SubjectPublicKeyInfo; a decode or parse failure throws out of
		// doVerify.
		byte[] keysBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);

		PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(keysBytes));

		byte[] signBytes;
		try {
			// A malformed signature string gives false, unlike a malformed key, which throws.
			signBytes = Base64.decode(sign, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return false;
		}

		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(publicKey);
		// getBytes uses the default charset, which is UTF-8 on Android; these bytes must match the
		// bytes that were signed.
		signature.update(signData.getBytes());

		if (signature.verify(signBytes)) {
			return true;
		}
		return false;
	}
}
