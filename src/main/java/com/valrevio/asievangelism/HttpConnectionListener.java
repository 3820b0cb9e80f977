package com.valrevio.asievangelism;

/**
 * Called with the HTTP status and response text; body is null when the request reads none.
 */
interface HttpConnectionListener {
    public void onResponse(int status_code, String body);
}
