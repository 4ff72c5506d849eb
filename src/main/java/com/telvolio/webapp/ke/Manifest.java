package com.telvolio.webapp.ke;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name uses the com.telvolio.knhmkii prefix, not this class's package.
         */
        public static final java.lang.String JPUSH_MESSAGE = "com.telvolio.knhmkii.permission.JPUSH_MESSAGE";
    }
}
