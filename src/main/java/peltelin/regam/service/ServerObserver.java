package peltelin.regam.service;

import peltelin.regam.ServerHandler;
import peltelin.regam.entity.ServerStatus;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.entity.callback.EventCallback;
import peltelin.regam.service.callback.handler.ChatHandler;
import peltelin.regam.service.callback.handler.CommandHandler;
import peltelin.regam.service.callback.handler.ConsoleHandler;
import peltelin.regam.service.callback.handler.EventHandler;

/**
 * ServerObserver will observe the events fired to this server and keep track of its status.
 *
 * Additionally it will offer global event handlers which you can register.
 * This is the ultimate end-user frontend for event handler.
 */
public class ServerObserver {
    private final ServerHandler serverHandler;
    private ChatHandler chatHandler;
    private final ConsoleHandler consoleHandler;
    private final CommandHandler commandHandler;
    private final EventHandler eventHandler;
    private ServerStatus status;

    public ServerObserver(ServerHandler serverHandler){
        this.serverHandler = serverHandler;
        this.chatHandler = new ChatHandler(this);
        this.consoleHandler = new ConsoleHandler(this);
        this.commandHandler = new CommandHandler(this, serverHandler.getHandledRustServer());
        this.eventHandler = new EventHandler(this);
        this.status = ServerStatus.STATUS_NOT_CONNECTED;
    }

    public ChatHandler getChatHandler(){
        return chatHandler;
    }

    public CommandHandler getCommandHandler(){
        return commandHandler;
    }

    public ConsoleHandler getConsoleHandler(){
        return consoleHandler;
    }

    public EventHandler getEventHandler(){
        return eventHandler;
    }

    public ServerHandler getHandler(){
        return serverHandler;
    }

    public ServerStatus getStatus(){
        return status;
    }

    /**
     * Installing a callback does not replace the internal handlers.
     * The callback is handed to the matching internal handler, which forwards its data to it.
     */

    public void installChatCallback(ChatCallback chatCallback){
        chatHandler.setExternalCallback(chatCallback);
    }

    public void installConsoleCallback(ConsoleCallback consoleCallback){
        consoleHandler.setExternalCallback(consoleCallback);
    }

    public void installRustEventCallback(EventCallback eventCallback){
        eventHandler.setExternalCallback(eventCallback);
    }


    public void setServerStatus(ServerStatus status) {
        this.status = status;
    }
}
