/*
 * Connection and authentication states; ServicesHandler queues commands only for servers in
 * STATUS_AUTH_SUCCESS.
 */
package peltelin.regam.entity;

public enum ServerStatus {
    
    STATUS_NOT_CONNECTED,
    STATUS_AUTH_FAILED,
    STATUS_AUTH_SUCCESS,
    STATUS_AUTH_ONGOING,
    STATUS_CONNECT_OPENED,
    STATUS_CONNECT_FAILED,
    STATUS_CONNECT_SUCCESS,
    STATUS_SERVERINFO_AVAILABLE;

}
