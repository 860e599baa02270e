// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth, not served here).
package com.google.firebase.auth;

public interface AuthResult {
}
