/*
 * Holds the library's one custom permission name as a compile-time string constant, grouped under
 * a nested permission class.
 */
package com.rallerix.library;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.rallerix.library.permission.C2D_MESSAGE";
    }
}
