/*
 * Console entry point that watches one server, built from the ip, port and password arguments,
 * each with a default. It registers that server through Rcon with settings whose chat regex is
 * null, then installs chat and console callbacks that print incoming lines. The loop that follows
 * never ends: it wakes every 10 seconds to list the monitored servers and build a status command.
 */
package peltelin.regam;

import peltelin.regam.entity.ChatLine;
import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.entity.Server;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.entity.callback.CommandCallback;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.entity.command.AbstractCommand;

public class Main {
	public static void main(String[] args) {
		RustFactory uiFactory = new RustFactory();
		// Arguments: ip, port, password of the server to watch.
		Server server = new Factory().getServerObj(args.length > 0 ? args[0] : "203.0.113.10",
				args.length > 1 ? Integer.parseInt(args[1]) : 28015, args.length > 2 ? args[2] : "RCON_PASSWORD");

		// LibHandler's constructor starts its services thread right away.
		Rcon rcon = new Rcon(new LibHandler());

		RustServerSettings serverSettings = new RustServerSettings(server);
		serverSettings.chatRegex = null;
		// Rcon.addServer throws a RuntimeException for a null ip, port 0 or a null password; a
		// non-numeric port argument already fails earlier, in Integer.parseInt.
		rcon.addServer(server, serverSettings);

		uiFactory.getAirdropCommand(new CommandCallback() {
			@Override
			public void onFinish(AbstractCommand command) {
				System.out.println("airdrop succeeded!");
			}

			@Override
			public void onFailed(AbstractCommand command) {
				System.out.println("airdrop failed!");
			}
		});

		rcon.installChatCallback(server, new ChatCallback() {
			@Override
			public void onNewData(ChatLine chatLine) {
				if (chatLine != null) {
					System.out.println("CHAT INCOMMING #### sender: " + chatLine.getSender() + " message: " + chatLine.getMessage());
				}
			}
		});

		rcon.installConsoleCallback(server, new ConsoleCallback() {
			@Override
			public void onNewData(ConsoleLine consoleLine) {
				if (consoleLine != null) {
					System.out.println("CONSOLE INCOMMING #### content: " + consoleLine.getContent());
				}
			}
		});

		while(true) {
			try {
				Thread.sleep(10000);

				rcon.getServers();
				uiFactory.getStatusCommand();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
