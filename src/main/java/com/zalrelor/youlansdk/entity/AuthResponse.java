/*
 * Holds the parsed reply to an authentication call: its status, a key pair and an error code.
 */
package com.zalrelor.youlansdk.entity;

import com.zalrelor.youlansdk.utils.json.JsonField;

public class AuthResponse {
	/**
	 * status: 身份校验结果
	 */
	@JsonField(name = "status")
	public String status;
	@JsonField(name = "pk")
	public String privateKey;
	@JsonField(name = "pubk")
	public String publicKey;

	@JsonField(name = "errcode")
	public String errorCode;
	
}
