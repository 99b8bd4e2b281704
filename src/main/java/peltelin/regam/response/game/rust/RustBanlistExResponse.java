/*
 * Turns a ban list reply into Ban objects, one for each line holding an id, a Steam64 number, a
 * quoted name and a quoted reason. Each call to parse replaces the bans list. The PARSE_BAN_
 * constants map capture groups to Ban fields.
 */
package peltelin.regam.response.game.rust;

import peltelin.regam.entity.Ban;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RustBanlistExResponse extends RustAbstractResponse {
	public static final int PARSE_BAN_ID = 1, PARSE_BAN_STEAM64 = 2, PARSE_BAN_NICKNAME = 3, PARSE_BAN_REASON = 4;
	protected ArrayList<Ban> bans = new ArrayList<Ban>();

	public RustBanlistExResponse(String in) {
		super(in);
	}

	// Builds placeholder bans for testing
	private ArrayList<Ban> emulateBans(int amount) {
		ArrayList<Ban> bans = new ArrayList<Ban>();
		for (int i = 0; i < amount; i++) {
			Ban ban = new Ban();
			ban.setId(i + 1);
			ban.setReason("spammer");
			ban.setName("John Random" + i);
			bans.add(ban);
		}
		return bans;
	}

	public ArrayList<Ban> getBans() {
		return bans;
	}

	public RustBanlistExResponse parse() {
		bans = parseBans("([0-9]+) ([0-9]+) \"(.*)\" \"(.*)\"\n");
		return this;
	}

	ArrayList<Ban> parseBans(String regexp) {
		Matcher matcher = Pattern.compile(regexp).matcher(rawIn);
		ArrayList<Ban> bans = new ArrayList<Ban>();
		while (matcher.find()) {
			Ban ban = new Ban();
			// Groups are numbered from 1 to match the constants. Digits too large for int or long
			// throw NumberFormatException.
			for (int i = 1; i <= matcher.groupCount(); i++) {
				switch (i) {
					case PARSE_BAN_ID:
						ban.setId(Integer.valueOf(matcher.group(i)));
						break;
					case PARSE_BAN_STEAM64:
						ban.setSteam64(Long.valueOf(matcher.group(i)));
						break;
					case PARSE_BAN_NICKNAME:
						ban.setName(String.valueOf(matcher.group(i)));
						break;
					case PARSE_BAN_REASON:
						ban.setReason(String.valueOf(matcher.group(i)));
						break;
				}
			}
			bans.add(ban);
		}
		return bans;
	}
}
