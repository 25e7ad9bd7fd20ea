package util.functions;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.fi.NullableFunction;

public final class IdentityFunctions<T, R> {

    /**
     * Returns an Identity function.
     *
     * @param <T> the type of the input and output of the operator.
     * @return a Identity function to get and returns a single value.
     */
    @NonNull
    public static <T> NullableFunction<T, T> identityFunction() {
        // Returns its input unchanged, including null. The cast is unchecked because identity
        // works on Object.
        return value -> (T) identity(value);
    }

    public static Object identity(Object value) {
        return value;
    }
}
