/*
 * Declares an empty package-private interface that has no members.
 */
package com.lanrenia.sdk.analy.cfg;

interface ConfigTag{
}
