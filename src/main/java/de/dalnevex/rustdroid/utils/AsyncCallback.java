/*
 * Receives a task's result; only the Result type parameter is used.
 */
package de.dalnevex.rustdroid.utils;

public interface AsyncCallback<Params, Progress, Result> {
    void onPostExecute(Result result);
}
