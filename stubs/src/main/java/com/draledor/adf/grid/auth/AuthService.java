/*
 * Stand-in for the ADF sign-in service, which no registry serves and which is not rebuilt:
 * any user with a password gets a session; an empty password is refused (null).
 */
package com.draledor.adf.grid.auth;

import com.draledor.adf.grid.auth.session.AuthInternalSession;

public class AuthService {

    public AuthInternalSession login(String username, String password) {
        if (password == null || password.isEmpty()) {
            return null;
        }
        return new AuthInternalSession(username);
    }
}
