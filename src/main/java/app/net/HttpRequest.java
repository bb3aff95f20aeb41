package app.net;

import app.http.CallbackRequest;

/**
 * Request that forwards its outcome to a {@link NetService.ResponseCallback}.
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
     * Forwards the outcome to the callback.
     *
     * @param statusCode HTTP status, or -1 when the request failed
     * @param message    response body, or the failure
     */
    @Override
    protected void onResponse(int statusCode, String message) {
        this.callback.onResponse(statusCode, message);
    }

    /**
     * getrequestaddress
     */
    @Override
    public String getUrl() {
        return url;
    }

}
