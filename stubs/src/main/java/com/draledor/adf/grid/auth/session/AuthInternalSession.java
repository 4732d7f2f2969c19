/*
 * Stand-in for the ADF client's sign-in, which no registry serves: a session of one user.
 */
package com.draledor.adf.grid.auth.session;

public class AuthInternalSession {

    private final String userId;

    public AuthInternalSession(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
