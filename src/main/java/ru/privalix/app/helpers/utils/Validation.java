package ru.privalix.app.helpers.utils;

import android.util.Patterns;

/**
 * Collection of scripts for validation of data
 */
public final class Validation {

    static final public Validation INSTANCE = new Validation();

    private Validation() {
    }

    /**
     * Validates email provided
     *
     * @param email: Email to validate
     *
     * @return - True if e-mail is valid and false if not
     */
    static public boolean isEmailValid(final String email) {
        // Null gives false instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validates password provided
     *
     * @param password: Password to validate
     *
     * @return - True if password is valid and false if not
     */
    static public boolean isPasswordValid(final String password) {
        // The only rule is a length of at least six characters. A null password throws.
        return password.length() >= 6;
    }
}
