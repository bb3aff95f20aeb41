package app.net;

import app.http.CallbackRequest;

/**
 * Request that forwards errors to a {@link NetService.ResponseCallback}.
 */
class HttpRequest extends CallbackRequest {
    final NetService owner;
    final NetService.ResponseCallback callback;
    final String url;

    HttpRequest(NetService service, NetService.ResponseCallback callback, String url) {
        this.owner = service;
        this.callback = callback;
        this.url = url;
    }

    /**
     * Forwards the error to the callback.
     *
     * @param errorCode error code
     * @param message   error message
     */
    @Override
    protected void onError(int errorCode, String message) {
        this.callback.onError(errorCode, message);
    }

    /**
     * getrequestaddress
     */
    @Override
    public String getUrl() {
        return url;
    }

}
