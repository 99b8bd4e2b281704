/*
 * Receives the result of a request once it completes; only Result is used.
 */
package de.dalnevex.rustdroid.network;

public interface AsyncCallback<Params, Progress, Result> {

    void onPostExecute(Result result);

}
