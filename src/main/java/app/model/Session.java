package app.model;

/**
 * Login tokens of the signed-in user, as returned by login_check and token refresh.
 */
public class Session {
    public String accessToken;

    public String refreshToken;
}
