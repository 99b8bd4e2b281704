/*
 * Builds the JSON text frame for a command: the command's sent id as Identifier, its query as
 * Message, and a constant Name.
 */
package peltelin.regam.service.factory;

import peltelin.regam.entity.command.game.rust.RustAbstractCommand;

import org.json.simple.JSONObject;

public class WebSocketFactory {
    public static String getJsonForCommand(RustAbstractCommand command){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Identifier", command.getSentId());
        jsonObject.put("Message", command.getQuery());
        jsonObject.put("Name", "WebRcon");
        return jsonObject.toJSONString();
    }
}
