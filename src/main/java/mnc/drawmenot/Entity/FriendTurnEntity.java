/*
 * Holds the state of one turn shown for a friend. It covers who the friend is, cropped and
 * uncropped image references, a message and a notice, two time-difference values, a modified date,
 * and turn, played and win counts. All twelve fields are private strings set one at a time through
 * setters, and nothing ties them together or checks them.
 */
package mnc.drawmenot.Entity;

public class FriendTurnEntity {

	private String Memberid;
	/**
	 * The accessors for this field are spelled getFriendname and setFriendname, with a lowercase
	 * n, unlike the field itself.
	 */
	private String FriendName;
	private String Croppedimage;
	private String Uncroppedimage;
	private String Message;
	private String Notice;
	/**
	 * There are two separate time fields, and neither is computed from the other or from
	 * Datemodified. Each one holds whatever text it was given.
	 */
	private String Timedifferent;
	private String Secondsdifferent;
	private String Datemodified;
	private String Turncount;
	private String Totalplayed;
	private String Wins;

	public String getMemberid() {
		return Memberid;
	}

	public void setMemberid(String memberid) {
		Memberid = memberid;
	}

	public String getFriendname() {
		return FriendName;
	}

	public void setFriendname(String friendName) {
		this.FriendName = friendName;
	}

	public String getCroppedimage() {
		return Croppedimage;
	}

	public void setCroppedimage(String croppedimage) {
		this.Croppedimage = croppedimage;
	}

	public String getUncroppedimage() {
		return Uncroppedimage;
	}

	public void setUncroppedimage(String uncroppedimage) {
		this.Uncroppedimage = uncroppedimage;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public String getNotice() {
		return Notice;
	}

	public void setNotice(String notice) {
		this.Notice = notice;
	}

	public String getTimedifferent() {
		return Timedifferent;
	}

	public void setTimedifferent(String timedifferent) {
		this.Timedifferent = timedifferent;
	}

	public String getSecondsdifferent() {
		return Secondsdifferent;
	}

	public void setSecondsdifferent(String secondsdifferent) {
		this.Secondsdifferent = secondsdifferent;
	}

	public String getDatemodified() {
		return Datemodified;
	}

	public void setDatemodified(String datemodified) {
		this.Datemodified = datemodified;
	}

	public String getTurncount() {
		return Turncount;
	}

	public void setTurncount(String turncount) {
		this.Turncount = turncount;
	}

	public String getTotalplayed() {
		return Totalplayed;
	}

	public void setTotalplayed(String totalplayed) {
		this.Totalplayed = totalplayed;
	}

	public String getWins() {
		return Wins;
	}

	public void setWins(String wins) {
		this.Wins = wins;
	}
}
