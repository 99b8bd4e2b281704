/*
 * Fixed set of connection, authentication and server-details event kinds, passed as the argument
 * to EventCallback.onEvent.
 */
package peltelin.regam.entity.callback;

public enum EventCallbackType {

    EVENT_CONNECT_SUCCESS_AUTH_SUCCESS,
    EVENT_CONNECT_SUCCESS_AUTH_FAILED,
    EVENT_CONNECT_SUCCESS,
    EVENT_CONNECT_FAILED,
    EVENT_SERVER_DETAILS_UPDATED,
    EVENT_CONNECT_OPENED,
    EVENT_CONNECT_SUCCESS_AUTH_SENT

}
