package com.valrevio.asievangelism;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Wraps the Apache HttpClient for one JSON request per open or openAsync call. Settings are read
 * when the request is opened, so set them first.
 */
public class HttpConnection {
    private URI uri;
    private HttpParams httpParams;
    private Methods method;
    private HttpClient httpClient;
    private int status_code;
    private String status_reason;
    /**
     * In milliseconds, applied as both the connection and the socket timeout.
     */
    private int timeout = 10000;
    private byte[] data;
    private HttpEntity entity;
    private Header header;

    private HttpConnectionListener listener;

    /**
     * Default Methods to use for HTTP Request
     * POST: Use when uploading/pushing data to server
     * GET: Use when downloading/requesting new data from server
     * PUT: Use when updating data in server
     * DEL: Use when deleting data from server
     */
    public enum Methods {POST, GET, PUT, DEL}

    /**
     * Constructor without HTTP Request Body
     * Use this if there is no need for a request body
     * @param url String format URL of the server to connect to
     * @param method Methods that will be used in the HTTP request
     * @param listener listener class that will be invoked on completion
     */
    public HttpConnection(String url, Methods method, HttpConnectionListener listener) {
        // Entity stays null here, so POST, PUT and DEL send no body unless setRequestBody is
        // called later.
        this.listener = listener;
        this.uri = URI.create(url);
        this.method = method;
        httpParams = new BasicHttpParams();
        header = new BasicHeader("Content-type", "application/json");
    }

    /**
     * Constructor with an object as HTTP Request Body
     * @param url String format URL of the server to connect to
     * @param method Methods to use in the HTTP request
     * @param listener listener class that will be invoked on completion
     * @param request_body object to be transmitted to the server
     *                     This will be converted to string and will be used as the request body
     */
    public HttpConnection(String url, Methods method, HttpConnectionListener listener, Object request_body) {
        this.listener = listener;
        this.uri = URI.create(url);
        this.method = method;
        httpParams = new BasicHttpParams();
        header = new BasicHeader("Content-Type", "application/json");
        try {
            // A null request_body throws NullPointerException from toString.
            entity = new StringEntity(request_body.toString(), HTTP.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Log.e("Http Connection Encoding Error: ", ex.getMessage());
        }
    }

    /**
     * Constructor with String HTTP Request Body
     * Use this if a String will be used as the Request Body
     * @param url String format URL of the server to connect to
     * @param method Methods to use for the HTTP Request
     * @param listener listener class that will be invoked on completion
     * @param request_body String to use as Request Body
     */
    public HttpConnection(String url, Methods method, HttpConnectionListener listener, String request_body) {
        this.listener = listener;
        this.uri = URI.create(url);
        this.method = method;
        httpParams = new BasicHttpParams();
        header = new BasicHeader("Content-Type", "application/json");
        try {
            entity = new StringEntity(request_body, HTTP.UTF_8);
        } catch (UnsupportedEncodingException ex) {
            Log.e("Http Connection Encoding Error: ", ex.getMessage());
        }
    }

    /**
     * Set the connection and socket timeout
     * Use this method to update the default connection timeout
     * Default: 10000ms or 10s
     * @param timeout timeout in milliseconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the HTTP Parameters to be used
     * Use this if you want to set up your own HTTP Parameters
     * @param params HTTPParams object to use
     */
    public void setHttpParams(HttpParams params) {
        this.httpParams = params;
    }

    /**
     * Set the Header on the HTTP Request
     * Use this if you want to set up your own header
     * Default Header is application/json content type
     * @param header Header object to use
     */
    public void setHeader(Header header) {
        this.header = header;
    }

    /**
     * Set the URL of the server
     * Use this method to change the server URL
     * @param url String format URL of the server
     */
    public void setURL(String url) {
        this.uri = URI.create(url);
    }

    /**
     * Set the listener that will be invoked on completion
     * @param listener the listener class
     */
    public void setListener(HttpConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Set the method that will be used in the HTTP Request
     * @param method Methods type
     */
    public void setMethod(Methods method) {
        this.method = method;
    }

    /**
     * Set the Request body that will be transmitted to the server
     * @param body String to use as request body
     * @throws IOException
     */
    public void setRequestBody(String body) throws IOException {
        // UnsupportedEncodingException, thrown for an unknown charset, is an IOException, hence
        // the throws clause.
        entity = new StringEntity(body, HTTP.UTF_8);
    }

    /**
     * Use this method if you want to open the connection asynchronously
     * Results are passed to the HttpConnectionListener when the request finishes
     */
    public void openAsync() {
        //Inner AsyncTask that is run on AsyncTask.THREAD_POOL_EXECUTOR
        class background extends AsyncTask<Object, Integer, String> {
            @Override
            protected String doInBackground(Object... obj) {
                String response = null;
                try {
                    HttpResponse httpResponse = null;
                    // GET sends neither the header nor the entity; only the other methods set
                    // them.
                    switch (method) {
                        case POST:
                            HttpPost httpPost = new HttpPost(uri);
                            httpPost.setHeader(header);
                            httpPost.setEntity(entity);
                            httpResponse = httpClient.execute(httpPost);
                            break;
                        case PUT:
                            HttpPut httpPut = new HttpPut(uri);
                            httpPut.setEntity(entity);
                            httpPut.setHeader(header);
                            httpResponse = httpClient.execute(httpPut);
                            break;
                        case DEL:
                            HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(uri);
                            httpDelete.setEntity(entity);
                            httpDelete.setHeader(header);
                            httpResponse = httpClient.execute(httpDelete);
                            break;
                        case GET:
                            HttpGet httpGet = new HttpGet(uri);
                            httpResponse = httpClient.execute(httpGet);
                            break;
                    }
                    if (httpResponse != null) {
                        StatusLine statusLine = httpResponse.getStatusLine();
                        status_code = statusLine.getStatusCode();
                        status_reason = statusLine.getReasonPhrase();

                        HttpEntity responseData = httpResponse.getEntity();
                        // Reads the whole body. Without a charset in the response Content-Type,
                        // EntityUtils decodes it as ISO-8859-1. A reply without a body, such as a
                        // 204, leaves the response null.
                        if (responseData != null) response = EntityUtils.toString(responseData);
                    }
                } catch (IOException ignored) {
                    // unable to get anything from server
                    status_code = 0;
                }

                // On IOException, response stays null and status_code is 0, also after an earlier
                // request of this object succeeded, so the listener receives (0, null).
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread and is always called, failures included.
                listener.onResponse(status_code, result);
            }
        }
        // These write into httpParams, which may be an object passed to setHttpParams, so the
        // change is visible to the caller as well.
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        httpClient = new DefaultHttpClient(httpParams);
        // The thread pool executor lets several requests run in parallel instead of queuing on the
        // serial default executor.
        new background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Use this method if you want to open the connection synchronously
     * Results will be transmitted to HttpConnectionListener when the request finishes
     */
    public void open() {
        HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
        HttpConnectionParams.setSoTimeout(httpParams, timeout);
        httpClient = new DefaultHttpClient(httpParams);
        String response;
        HttpResponse httpResponse = null;
        try {
            switch (method) {
                case POST:
                    HttpPost httpPost = new HttpPost(uri);
                    httpPost.setHeader(header);
                    httpPost.setEntity(entity);
                    httpResponse = httpClient.execute(httpPost);
                    break;
                case PUT:
                    HttpPut httpPut = new HttpPut(uri);
                    httpPut.setEntity(entity);
                    httpPut.setHeader(header);
                    httpResponse = httpClient.execute(httpPut);
                    break;
                case DEL:
                    HttpDeleteWithBody httpDelete = new HttpDeleteWithBody(uri);
                    httpDelete.setEntity(entity);
                    httpDelete.setHeader(header);
                    httpResponse = httpClient.execute(httpDelete);
                    break;
                case GET:
                    HttpGet httpGet = new HttpGet(uri);
                    httpResponse = httpClient.execute(httpGet);
                    break;
            }
            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                status_code = statusLine.getStatusCode();
                status_reason = statusLine.getReasonPhrase();

                HttpEntity responseData = httpResponse.getEntity();
                response = responseData == null ? null : EntityUtils.toString(responseData);
                listener.onResponse(status_code, response);

            }
        } catch (IOException ex) {
            Log.e("HttpConnection", ex.getMessage());
            // as in openAsync, a failed request reaches the listener as (0, null)
            listener.onResponse(0, null);
        }

    }

    /**
     * Used for DEL so that a body can accompany the request.
     */
    class HttpDeleteWithBody extends HttpPost {
        public HttpDeleteWithBody(final URI url) {
            super(url);
        }

        public HttpDeleteWithBody(final String url) {
            super(url);
        }

        /**
         * Extends HttpPost so that an HTTP Entity can be sent, but reports the method as DELETE.
         * **/
        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
}
