package com.ralnonex.sce.lib;

/**
 * Empty placeholder for the library's resource class.
 */
public final class R {}
