package aa;

import android.util.Patterns;

/**
 * Checks the syntax of e-mail addresses.
 */
public class EmailValidator {

    public static boolean isValid(String email) {
        // Null is invalid, and matches() needs the whole string to fit the pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
