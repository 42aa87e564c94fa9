/*
 * Empty marker type, which the auth runnables cast to CallbackBundle before use.
 */
package app.network.auth;

public interface TokenCallback {

}
