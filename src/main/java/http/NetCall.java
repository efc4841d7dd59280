package http;

/** A call to a server; enqueue runs it in the background and answers the callback on the network thread. */
public interface NetCall<T> {
    void enqueue(NetCallback<T> callback);
}
