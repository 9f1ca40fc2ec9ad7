/*
 * One result callback that hands the caller an int code together with typed data.
 */
package com.obsalio.api;

public interface CallbackListener<T> {
	void callback(int code, T data);
}
