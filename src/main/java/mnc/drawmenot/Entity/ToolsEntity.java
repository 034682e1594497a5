package mnc.drawmenot.Entity;

/**
 * One paint tool from the game server: its id, name and price in coins, all kept as the server's text.
 */
public class ToolsEntity {

	private String Id, Name, Coins;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCoins() {
		return Coins;
	}

	public void setCoins(String coins) {
		Coins = coins;
	}
}
