package component;

import androidx.annotation.NonNull;

/**
 * Why a login or logout was refused; getMode() is the AppMode code the caller is answered with.
 */
public final class LoginResult {
    public static final LoginResult OTHER_ACCOUNT_LOGGED_IN = new LoginResult("b");
    public static final LoginResult ALREADY_LOGGED_IN = new LoginResult("c");
    public static final LoginResult INIT_FAILED = new LoginResult("d");
    public static final LoginResult ACCOUNT_MISMATCH = new LoginResult("e");

    @NonNull
    private final String mode;

    private LoginResult(@NonNull String mode) {
        this.mode = mode;
    }

    @NonNull
    public String getMode() {
        return mode;
    }
}
