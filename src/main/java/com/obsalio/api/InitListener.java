/*
 * Callback pair through which initialization reports either completion or an error.
 */
package com.obsalio.api;

public interface InitListener {
	void onInitComplete();

	void onInitError();
}
