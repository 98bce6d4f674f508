package com.miterel.api.rpcimpl;

import java.util.HashMap;

/**
 * The struct that an XML-RPC method answers; an error sets "error".
 */
public class RPCResult extends HashMap<String, Object> {

	private static final long serialVersionUID = -4475217337418418316L;

	public void error(String message) {
		put("error", message);
	}
}
