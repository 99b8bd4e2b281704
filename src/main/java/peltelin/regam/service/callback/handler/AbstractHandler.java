/*
 * Base class that gives each callback handler package-level access to the shared ServerObserver.
 */
package peltelin.regam.service.callback.handler;

import peltelin.regam.service.ServerObserver;

abstract class AbstractHandler {
    final ServerObserver serverObserver;

    AbstractHandler(ServerObserver serverObserver){
        this.serverObserver = serverObserver;
    }
}
