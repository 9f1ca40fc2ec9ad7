package com.lanrenia.sdk.analy;

/**
 * @Summary 此为标识接口.
 */
interface AnalyMarker {
}
