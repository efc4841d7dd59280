/*
 * Receives a NetCall's outcome: a Retrofit response, or a failure.
 */
package http;

import retrofit2.Response;

public interface NetCallback<T> {
    void onResponse(NetCall<T> call, Response<T> response);

    void onFailure(NetCall<T> call, Throwable t);
}
