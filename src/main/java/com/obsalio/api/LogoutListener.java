/*
 * Callback pair that a logout reports through: success with no data, or failure with a message.
 */
package com.obsalio.api;

public interface LogoutListener {
	void onLogoutSuccess();

	void onLogoutError(String msg);
}
