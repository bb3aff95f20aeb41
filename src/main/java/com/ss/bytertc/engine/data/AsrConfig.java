package com.ss.bytertc.engine.data;

/**
 * Plain holder with public fields and no checks; authorizationType picks token or signature
 * authorization.
 */
public class AsrConfig {
	/**
	 * 鉴权类型
	 */
	public AsrAuthorizationType authorizationType;
	/**
	 * 控制台 AppID
	 */
	public String appId;
	/**
	 * 控制台 AccessKey
	 */
	public String accessKey;
	/**
	 * 访问 ASR 服务的 token
	 */
	public String token;
	/**
	 * 访问 ASR 服务的签名
	 */
	public String signature;
	/**
	 * 控制台 SecretKey
	 */
	public String secretKey;

	/**
	 * 鉴权类型
	 */
	public enum AsrAuthorizationType {
		/**
		 * Token 鉴权
		 */
		ASR_AUTHORIZATION_TYPE_TOKEN(0),
		/**
		 * Signature 鉴权
		 */
		ASR_AUTHORIZATION_TYPE_SIGNATURE(1);
		private int value;

		AsrAuthorizationType(int value) {
			this.value = value;
		}

		/**
		 * The int fixed in the constant: 0 for token, 1 for signature.
		 */
		public int value() {
			return value;
		}
	}
}
