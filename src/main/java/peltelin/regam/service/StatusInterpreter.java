/*
 * Answers whether the observer's current status is a connect failure, reading the live status on
 * each call.
 */
package peltelin.regam.service;

import peltelin.regam.entity.ServerStatus;

public class StatusInterpreter {
    private final ServerObserver serverObserver;

    public StatusInterpreter(ServerObserver serverObserver){
        this.serverObserver = serverObserver;
    }

    public boolean isConnectionFailed(){
        if(serverObserver.getStatus() == ServerStatus.STATUS_CONNECT_FAILED){
            return true;
        } else{
            return false;
        }
    }
}
