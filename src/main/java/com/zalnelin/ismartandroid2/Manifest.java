/*
 * Holds a custom permission name string as a constant for code references.
 */
package com.zalnelin.ismartandroid2;

public final class Manifest {
    public static final class permission {
        public static final String BACKGROUNDSERVICE="evsabex.permission.BACKGROUNDSERVICE";
    }
}
