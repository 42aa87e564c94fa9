/*
 * Generic callback: a typed success value or an ApiResponse error.
 */
package app.network.auth;

import app.conference.ApiClient;

public interface ResultCallback<T> {
    void onSuccess(T object);
    void onError(ApiClient.ApiResponse result);
}
