/*
 * Collects the Server entity of each handler into a new list, in the same order as the handlers.
 * An empty handler list gives an empty list.
 */
package peltelin.regam.service.mapper;

import peltelin.regam.ServerHandler;
import peltelin.regam.entity.Server;

import java.util.ArrayList;
import java.util.List;

public class ServerMapper {
    private List<ServerHandler> serverHandlerList;
    public ServerMapper(List<ServerHandler> serverHandlerList){
        this.serverHandlerList = serverHandlerList;
    }

    /**
     * A new list is built on every call, so changes the caller makes to it do not affect the
     * handler list.
     */
    public List<Server> get(){
        ArrayList<Server> serverList = new ArrayList<Server>();
        for(ServerHandler serverHandler: serverHandlerList){
            serverList.add(serverHandler.getHandledRustServer());
        }
        return serverList;
    }
}
