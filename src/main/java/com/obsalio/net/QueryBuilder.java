/*
 * Joins map entries into a query string in the map's iteration order, without encoding.
 */
package com.obsalio.net;

import java.util.Map;

/**
 * 把参数拼成 URL 的查询串: "?k1=v1&k2=v2". 值按原样拼接, 需要编码的由调用方先编码.
 */
public final class QueryBuilder {

	public static String buildQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The first entry gets '?' and later ones '&'; {a=1,b=2} gives ?a=1&b=2, and an empty
			// map gives an empty string.
			sb.append(sb.length() == 0 ? "?" : "&");
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}
}
