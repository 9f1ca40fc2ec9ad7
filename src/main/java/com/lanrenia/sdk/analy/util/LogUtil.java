/*
 * Declares an empty package-private interface named LogUtil that has no members.
 */
package com.lanrenia.sdk.analy.util;

interface LogUtil {
}
