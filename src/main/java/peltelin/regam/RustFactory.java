package peltelin.regam;

import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.command.AbstractCommand;
import peltelin.regam.entity.command.game.rust.RustAirdropCommand;
import peltelin.regam.entity.command.game.rust.RustBanCommand;
import peltelin.regam.entity.command.game.rust.RustConsoleTailCommand;
import peltelin.regam.entity.command.game.rust.RustGiveItemCommand;
import peltelin.regam.entity.command.game.rust.RustHelicopterCommand;
import peltelin.regam.entity.command.game.rust.RustKickCommand;
import peltelin.regam.entity.command.game.rust.RustPlayerlistCommand;
import peltelin.regam.entity.command.game.rust.RustRawCommand;
import peltelin.regam.entity.command.game.rust.RustSayCommand;
import peltelin.regam.entity.command.game.rust.RustStatusCommand;
import peltelin.regam.entity.command.game.rust.RustTeleportP2PCommand;

/**
 * Factory for creating RUST specific commands.
 */
public class RustFactory {

	/**
	 * Get a rust airdrop command.
	 *
	 * @return The command.
	 */
	public RustAirdropCommand getAirdropCommand() {
		return new RustAirdropCommand();
	}

	/**
	 * Get a rust airdrop command.
	 *
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public RustAirdropCommand getAirdropCommand(CommandCallback commandCallback) {
		// Callback overloads build through the plain factory method and then attach the listener.
		// Nothing here sends the command.
		RustAirdropCommand airdropCommand = getAirdropCommand();
		airdropCommand.setCallbackListener(commandCallback);
		return airdropCommand;
	}

	/**
	 * Get a rust ban command.
	 *
	 * @param rustUserName   The display name of the user to ban.
	 * @return The command.
	 */
	public RustBanCommand getBanCommand(String rustUserName) {
		return new RustBanCommand(rustUserName);
	}

	/**
	 * Get a rust ban command.
	 *
	 * @param rustUserName    The display name of the user to ban.
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public RustBanCommand getBanCommand(String rustUserName, CommandCallback commandCallback) {
		RustBanCommand banCommand = getBanCommand(rustUserName);
		banCommand.setCallbackListener(commandCallback);
		return banCommand;
	}

	/**
	 * Get a rust say command.
	 *
	 * @param message The message to send.
	 * @return The command.
	 */
	public RustSayCommand getChatCommand(final String message) {
		return new RustSayCommand(message);
	}

	/**
	 * Get a rust say command with CommandCallback.
	 *
	 * @param message         The message to send.
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public RustSayCommand getChatCommand(final String message, final CommandCallback commandCallback) {
		RustSayCommand chatCommand = getChatCommand(message);
		chatCommand.setCallbackListener(commandCallback);
		return chatCommand;
	}

	/**
	 * Maps a simple class name, such as "RustStatusCommand", to a new command. Only status and
	 * playerlist are known; renaming those classes changes the accepted strings.
	 */
	public AbstractCommand getCommandObjectByString(String command) {
		// Calling equals on the class-name side means a null identifier reaches the else branch
		// and throws instead of failing with a NullPointerException.
		if (RustStatusCommand.class.getSimpleName().equals(command)) {
			return new RustStatusCommand();
		} else if (RustPlayerlistCommand.class.getSimpleName().equals(command)) {
			return new RustPlayerlistCommand();
		} else {
			// Unknown identifiers, including null, throw with the identifier in the message.
			throw new RuntimeException("no class found for identifier '" + command + "'");
		}
	}

	/**
	 * Get a rust console tail command.
	 *
	 * @return The command.
	 */
	public AbstractCommand getConsoleTailCommand() {
		return new RustConsoleTailCommand();
	}

	/**
	 * Get a rust give item command.
	 *
	 * @param steamId  The steamID of the user or sthing like all to gain for all players.
	 * @param itemName The name of the item to give.
	 * @param qty      The quantity of items to give.
	 * @return The command.
	 */
	public RustGiveItemCommand getGiveItemCommand(final String steamId, final String itemName, final int qty) {
		// Steam id, item name and quantity are passed on unchecked.
		return new RustGiveItemCommand(steamId, itemName, qty);
	}

	/**
	 * Get a rust give item command.
	 *
	 * @param steamId         The steamID of the user or sthing like all to gain for all players.
	 * @param itemName        The name of the item to give.
	 * @param qty             The quantity of items to give.
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public RustGiveItemCommand getGiveItemCommand(final String steamId, final String itemName, final int qty, final CommandCallback commandCallback) {
		RustGiveItemCommand giveItemCommand = getGiveItemCommand(steamId, itemName, qty);
		giveItemCommand.setCallbackListener(commandCallback);
		return giveItemCommand;
	}

	/**
	 * Get a rust helicopter command.
	 *
	 * @return The command.
	 */
	public RustHelicopterCommand getHelicopterCommand() {
		return new RustHelicopterCommand();
	}

	/**
	 * Get a rust helicopter command.
	 *
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public RustHelicopterCommand getHelicopterCommand(CommandCallback commandCallback) {
		RustHelicopterCommand rustHelicopterCommand = getHelicopterCommand();
		rustHelicopterCommand.setCallbackListener(commandCallback);
		return rustHelicopterCommand;
	}

	/**
	 * Get a rust kick command.
	 *
	 * @param rustUserName The rust display name of the user to kick.
	 * @return The command.
	 */
	public RustKickCommand getKickCommand(final String rustUserName) {
		return new RustKickCommand(rustUserName);
	}

	/**
	 * Get a rust kick command.
	 *
	 * @param rustUserName    The rust display name of the user to kick.
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public RustKickCommand getKickCommand(final String rustUserName, final CommandCallback commandCallback) {
		RustKickCommand rustKickCommand = getKickCommand(rustUserName);
		rustKickCommand.setCallbackListener(commandCallback);
		return rustKickCommand;
	}

	/**
	 * Get a rust playerlist command.
	 *
	 * @return The command.
	 */
	public AbstractCommand getPlayerlistCommand() {
		return new RustPlayerlistCommand();
	}

	/**
	 * Get a rust playerlist command.
	 *
	 * @return The command.
	 */
	public AbstractCommand getPlayerlistCommand(final CommandCallback commandCallback) {
		// Built directly instead of through getPlayerlistCommand(); both produce a fresh
		// RustPlayerlistCommand.
		RustPlayerlistCommand command = new RustPlayerlistCommand();
		command.setCallbackListener(commandCallback);

		return command;
	}

	/**
	 * get a raw command for use in the rust server.
	 *
	 * @param command The raw console command.
	 * @return The rust command.
	 */
	public AbstractCommand getRawCommand(final String command, final CommandCallback commandCallback) {
		// The only raw-command overload, so a callback argument is always required.
		RustRawCommand rustRawCommand = new RustRawCommand(command);
		rustRawCommand.setCallbackListener(commandCallback);

		return rustRawCommand;
	}

	/**
	 * Get a rust status command.
	 *
	 * @return The command.
	 */
	public RustStatusCommand getStatusCommand() {
		// A new instance on every call; there is no overload that takes a callback.
		return new RustStatusCommand();
	}

	/**
	 * get a command for teleporting player to player.
	 *
	 * @param playerOneId     SteamID to teleport.
	 * @param playerTwoId     SteamID to teleport to.
	 * @param commandCallback Callback that is executed after success of the command.
	 * @return The command.
	 */
	public AbstractCommand getTeleportCommandP2P(long playerOneId, long playerTwoId, CommandCallback commandCallback) {
		// Ids are longs because Steam ids are 64-bit and exceed the int range.
		RustTeleportP2PCommand command = new RustTeleportP2PCommand(playerOneId, playerTwoId);
		command.setCallbackListener(commandCallback);

		return command;
	}
}
