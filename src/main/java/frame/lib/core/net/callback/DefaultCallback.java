package frame.lib.core.net.callback;

import frame.lib.core.util.Logger;
import http.NetCall;
import http.NetCallback;
import retrofit2.Response;

/** A callback for calls whose answer nobody reads: it only logs the outcome. */
public class DefaultCallback<T> implements NetCallback<T> {

    @Override
    public void onResponse(NetCall<T> call, Response<T> response) {
        Logger.INSTANCE.debug(Logger.INSTANCE.getTag(), "response " + response.code());
    }

    @Override
    public void onFailure(NetCall<T> call, Throwable t) {
        Logger.INSTANCE.debug(Logger.INSTANCE.getTag(), "failure " + t.getMessage());
    }
}
