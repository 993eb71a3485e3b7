package co.classplus.app.data.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Every failed call reaches the presenters as this: the HTTP code (0 when no answer came), the
 * server's "message" (null when there is none), and whether it failed on the network and so may simply be tried again.
 */
public class RetrofitException extends RuntimeException {

    private final int code;
    private final String errorMessage;
    private final boolean retryable;

    public RetrofitException(int code, String errorMessage, boolean retryable, Throwable cause) {
        super(errorMessage, cause);
        this.code = code;
        this.errorMessage = errorMessage;
        this.retryable = retryable;
    }

    /**
     * The checks run in order. An error that is already wrapped passes through unchanged, so
     * wrapping twice keeps its code and message.
     */
    public static RetrofitException from(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            // An HTTP error carries the server's status, for example 404, and is not retryable.
            return new RetrofitException(http.code(), serverMessage(http), false, throwable);
        }
        if (throwable instanceof IOException) {
            // No answer came, so the code is 0 and the call may be tried again.
            return new RetrofitException(0, null, true, throwable);
        }
        // Any other failure gets code 0 and is not retryable.
        return new RetrofitException(0, null, false, throwable);
    }

    private static String serverMessage(HttpException http) {
        try {
            // Reading the body consumes it. A null body, non-JSON text or a missing "message"
            // falls back to the status reason phrase.
            String body = http.response().errorBody().string();
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            return json.has("message") ? json.get("message").getAsString() : http.message();
        } catch (Exception e) {
            return http.message();
        }
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
