package app.grades;

import app.net.ApiResponse;

/** Receives the server's answer to a password reset request for email (and security answer). */
public interface PasswordCallback {
    void handlePasswordResponse(String email, String spCode, ApiResponse response);
}
