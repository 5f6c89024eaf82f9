/*
 * Checks a whole string against the platform's email address pattern.
 */
package telmetor.wang.gallery.util;

import android.util.Patterns;

public class EmailValidator {
    public static boolean isValid(String email){
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
