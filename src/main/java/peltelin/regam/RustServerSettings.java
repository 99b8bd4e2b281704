/*
 * Settings for a Rust server: the base settings plus a chat regex and a RustPerform built for the
 * same server.
 */
package peltelin.regam;

import peltelin.regam.entity.RustChatLine;
import peltelin.regam.entity.Server;
import peltelin.regam.entity.game.rust.RustPerform;

public class RustServerSettings extends ServerSettings {
    
    public String chatRegex = RustChatLine.DEFAULT_CHAT_REGEX;
    
    protected final Server server;
    
    public RustServerSettings(Server server) {
        super(server);
        this.server = server;
        
        // Assigns the inherited perform field, which the base class leaves null.
        this.perform = new RustPerform(server);
    }
    
}
