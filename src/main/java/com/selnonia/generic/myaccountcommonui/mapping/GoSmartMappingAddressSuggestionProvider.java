/*
 * Registers a recent-search suggestions provider under the AUTHORITY string, using the mode that
 * records only the query text of each recent search.
 */
package com.selnonia.generic.myaccountcommonui.mapping;

import android.content.SearchRecentSuggestionsProvider;

public class GoSmartMappingAddressSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.selnonia.generic.myaccountcommonui.mapping.GoSmartMappingAddressSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public GoSmartMappingAddressSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
