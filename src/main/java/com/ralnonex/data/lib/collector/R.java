package com.ralnonex.data.lib.collector;

/**
 * Resource identifiers used by this library.
 */
public final class R {
    public static final class string {
        public static final int config_data_mint_key = 2131231084;
    }
    public static final class bool{
        public static final int config_data_mint_enabled = 2131361808;
    }
}
