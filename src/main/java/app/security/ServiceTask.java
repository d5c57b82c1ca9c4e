/*
 * Runs one ServiceRequest on a background thread and reports to a ResultListener on the main
 * thread. onPreExecute stops the task with NO_NETWORK when no connection is up. doInBackground
 * fills device data into the request, builds an ApiService from the stored user session and
 * dispatches on a request type or path. onPostExecute passes the result on, flagged UNAUTHORIZED
 * when the call failed with the message "401"; the Context is held weakly, and results are dropped
 * once it is gone.
 */
package app.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import app.service.ApiService;
import app.user.SharedPrefsUserSession;
import app.user.UserSession;

import com.zallafen.insurance.common.request.ServiceRequest;

import java.lang.ref.WeakReference;

/**
 * Service client async task
 */

public class ServiceTask extends AsyncTask<String, Void, Object> {

    public enum ErrorType {
        NO_NETWORK, UNAUTHORIZED, SOCKETTIMEOUT, SSLEXCEPTION
    }

    public interface ResultListener {
        public void onResult(Object result, ErrorType error);
    }

    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it, to choose
     * the error passed to the listener.
     */
    private boolean unauthorized = false;

    private WeakReference<Context> contextRef;

    private ServiceRequest request;

    private ResultListener listener;

    public ServiceTask(Context context, ServiceRequest request,
                       ResultListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.request = request;
        this.listener = listener;
    }

    private Object executeRequest(String path, String type)
            throws Exception {
        UserSession userSession = SharedPrefsUserSession.getInstance(contextRef
                .get());
        ApiService apiService = new ApiService();
        apiService.createUserSession(userSession.getUserName(),
                userSession.getPassword(), userSession.getToken());
        // A second execute parameter, when given, replaces the path as the dispatch key, while the
        // path is still what post receives. Only "/user/applicationlaunch" is handled; any other
        // key returns null.
        String requestType = (type != null) ? type : path;

        switch (requestType) {
            case "/user/applicationlaunch":
                return apiService.post(request,
                        contextRef.get(), path);
        }

        return null;
    }

    @Override
    protected Object doInBackground(String... params) {
        // params[0] is the request path and params[1] an optional type; with no path, a cleared
        // context or a cancelled task the result is null.
        if (this.isCancelled() || this.contextRef.get() == null
                || params.length == 0 || params[0] == null) {
            return null;
        }

        // populate device info
        AppUtils.populateRequest(contextRef.get(), this.request);

        try {
            return executeRequest(params[0], params.length > 1 ? params[1] : null);
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception whose message is exactly "401" marks the result unauthorized;
            // other failures reach the listener as a null result with no error type.
            if ("401".equals(e.getMessage())) {
                unauthorized = true;
            }
        }
        return null;
    }

    protected boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;
        // do network check
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // isConnectedOrConnecting counts a connection that is still being set up as available.
        if (conManager != null
                && conManager.getActiveNetworkInfo() != null
                && conManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            isNetworkAvailable = true;
        }
        return isNetworkAvailable;
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        if (this.contextRef.get() == null || this.isCancelled()) {
            return;
        }

        if (this.listener != null) {
            this.listener.onResult(result, unauthorized ? ErrorType.UNAUTHORIZED : null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isNetworkAvailable(this.contextRef.get())) {
            if (listener != null) {
                this.listener.onResult(null,
                        ErrorType.NO_NETWORK);
            }
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the listener
            // is not called a second time.
            cancel(true);
        }
    }

}
