/*
 * Stand-in for the billing SDK's order signer, which is not in this project and no registry
 * serves. The order string holds the fields as key=value pairs and a signature: the MD5 of those
 * pairs followed by the merchant password, which itself is left out.
 */
package com.skymobi.pay.sdk.normal.zimon.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SkyPaySignerInfo {
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();
	private String mMerchantPasswd = "";

	public void setMerchantPasswd(String merchantPasswd) {
		mMerchantPasswd = merchantPasswd;
	}

	public void setMerchantId(String merchantId) {
		mFields.put("merchantId", merchantId);
	}

	public void setAppId(String appId) {
		mFields.put("appId", appId);
	}

	public void setAppName(String appName) {
		mFields.put("appName", appName);
	}

	public void setAppVersion(String appVersion) {
		mFields.put("appVersion", appVersion);
	}

	public void setPayType(String payType) {
		mFields.put("payType", payType);
	}

	public void setPrice(String price) {
		mFields.put("price", price);
	}

	public void setOrderId(String orderId) {
		mFields.put("orderId", orderId);
	}

	public String getOrderString() {
		StringBuilder pairs = new StringBuilder();
		for (Map.Entry<String, String> field : mFields.entrySet()) {
			if (pairs.length() != 0) {
				pairs.append('&');
			}
			pairs.append(field.getKey()).append('=').append(field.getValue());
		}
		return pairs + "&sign=" + md5(pairs + mMerchantPasswd);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
