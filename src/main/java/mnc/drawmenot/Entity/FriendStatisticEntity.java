/*
 * Carries a side-by-side comparison of two players. Seven fields describe the user and seven
 * matching fields describe a friend, each pair covering name, image, total played, wins, losses,
 * chicken-outs and coins earned. Only the implicit no-argument constructor exists, so every field
 * starts null until its setter runs, and every getter returns whatever was last set.
 */
package mnc.drawmenot.Entity;

public class FriendStatisticEntity {
	/**
	 * These are the user-side fields. Each one has a friend-side twin below, and the two halves
	 * are kept parallel, one twin per field.
	 */
	private String username;
	private String userimage;
	/**
	 * Counts are held as text, not numbers, and nothing here parses or range-checks them. Compared
	 * as strings, "10" orders before "9", so callers need to parse before doing arithmetic or
	 * sorting.
	 */
	private String usertotalplayed;
	private String userwin;
	private String userlose;
	private String userchickenout;
	private String usercoinearned;
	private String friendname;
	private String friendimage;
	private String friendtotalplayed;
	private String friendwin;
	private String friendlose;
	private String friendchickenout;
	private String friendcoinearned;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserimage() {
		return userimage;
	}
	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}
	public String getUsertotalplayed() {
		return usertotalplayed;
	}
	public void setUsertotalplayed(String usertotalplayed) {
		this.usertotalplayed = usertotalplayed;
	}
	public String getUserwin() {
		return userwin;
	}
	public void setUserwin(String userwin) {
		this.userwin = userwin;
	}
	public String getUserlose() {
		return userlose;
	}
	public void setUserlose(String userlose) {
		this.userlose = userlose;
	}
	public String getUserchickenout() {
		return userchickenout;
	}
	public void setUserchickenout(String userchickenout) {
		this.userchickenout = userchickenout;
	}
	public String getUsercoinearned() {
		return usercoinearned;
	}
	public void setUsercoinearned(String usercoinearned) {
		this.usercoinearned = usercoinearned;
	}
	public String getFriendname() {
		return friendname;
	}
	public void setFriendname(String friendname) {
		this.friendname = friendname;
	}
	public String getFriendimage() {
		return friendimage;
	}
	public void setFriendimage(String friendimage) {
		this.friendimage = friendimage;
	}
	public String getFriendtotalplayed() {
		return friendtotalplayed;
	}
	public void setFriendtotalplayed(String friendtotalplayed) {
		this.friendtotalplayed = friendtotalplayed;
	}
	public String getFriendwin() {
		return friendwin;
	}
	public void setFriendwin(String friendwin) {
		this.friendwin = friendwin;
	}
	public String getFriendlose() {
		return friendlose;
	}
	public void setFriendlose(String friendlose) {
		this.friendlose = friendlose;
	}
	public String getFriendchickenout() {
		return friendchickenout;
	}
	public void setFriendchickenout(String friendchickenout) {
		this.friendchickenout = friendchickenout;
	}
	public String getFriendcoinearned() {
		return friendcoinearned;
	}
	public void setFriendcoinearned(String friendcoinearned) {
		this.friendcoinearned = friendcoinearned;
	}
	
}
