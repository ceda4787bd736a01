// Stand-in for the Baidu SDK class SearchResult: the base of search results, carrying the outcome
// in the public field error.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public ERRORNO error;

    /** Search outcomes. */
    public enum ERRORNO {
        /** The search found an answer. */
        NO_ERROR,
        /** The search ran but found nothing (also used when no geocoder is available). */
        RESULT_NOT_FOUND,
        /** The geocoding backend could not be reached. */
        NETWORK_ERROR
    }
}
