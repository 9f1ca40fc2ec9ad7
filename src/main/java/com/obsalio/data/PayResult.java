/*
 * Keeps only the resultStatus and result entries of the map an Alipay payV2 call returns.
 */
package com.obsalio.data;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果: resultStatus 与 result.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	/**
	 * A missing key leaves its field null.
	 */
	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
