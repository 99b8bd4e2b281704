/*
 * Teleport command taking two steam64 values, the player to move first and the receiving player
 * second; both are kept in fields and the reply becomes a RustRawResponse.
 */
package peltelin.regam.entity.command.game.rust;

import peltelin.regam.response.game.rust.RustRawResponse;

public class RustTeleportP2PCommand extends RustAbstractCommand {

    protected long steam64PlayerToBeTeleported;
    protected long steam64ReceivingPlayer;

    public RustTeleportP2PCommand(long steam64PlayerToBeTeleported, long steam64ReceivingPlayer) {
        this.steam64PlayerToBeTeleported = steam64PlayerToBeTeleported;
        this.steam64ReceivingPlayer = steam64ReceivingPlayer;

        // Both ids are written unquoted in decimal in that order, e.g. 11 and 22 give teleport 11
        // 22.
        this.query = String.format("teleport %d %d", steam64PlayerToBeTeleported, steam64ReceivingPlayer);
    }

    @Override
    public void parseResponse(String raw) {
        response = new RustRawResponse(raw);
        super.parseResponse(raw);
    }

}
