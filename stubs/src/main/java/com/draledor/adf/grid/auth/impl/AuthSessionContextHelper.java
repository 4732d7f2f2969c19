/*
 * Stand-in for the ADF client, which no registry serves: written from the calls of csv2adf.
 * The sign-in session of the current thread.
 */
package com.draledor.adf.grid.auth.impl;

import com.draledor.adf.grid.auth.session.AuthInternalSession;

public final class AuthSessionContextHelper {

    private static final ThreadLocal<AuthInternalSession> SESSION = new ThreadLocal<AuthInternalSession>();

    private AuthSessionContextHelper() {
    }

    public static AuthInternalSession getTlSession() {
        return SESSION.get();
    }

    public static void setTlSession(AuthInternalSession session) {
        SESSION.set(session);
    }

    public static String getUserId() {
        AuthInternalSession session = SESSION.get();
        return session == null ? null : session.getUserId();
    }
}
