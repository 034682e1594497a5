/*
 * Holds one turn from the user's side in sixteen string fields. These are the twelve that
 * FriendTurnEntity carries plus Gameid, Gamerequest, Validcreatephotorequest and Numberguessed.
 * The two classes share no supertype, so one cannot be passed where the other is expected.
 */
package mnc.drawmenot.Entity;

public class UserTurnEntity {
	public String getNumberguessed() {
		return Numberguessed;
	}

	public void setNumberguessed(String numberguessed) {
		Numberguessed = numberguessed;
	}

	public String getGameid() {
		return Gameid;
	}

	public void setGameid(String gameid) {
		Gameid = gameid;
	}

	public String getValidcreatephotorequest() {
		return Validcreatephotorequest;
	}

	/**
	 * Validcreatephotorequest and Numberguessed are stored as text with no parsing, so any numeric
	 * or true/false reading is left to the caller.
	 */
	public void setValidcreatephotorequest(String validcreatephotorequest) {
		Validcreatephotorequest = validcreatephotorequest;
	}

	public String getGamerequest() {
		return Gamerequest;
	}

	public void setGamerequest(String gamerequest) {
		Gamerequest = gamerequest;
	}

	/**
	 * These fields are declared after the first four accessor pairs. All sixteen default to null
	 * and stay null until their setter runs, since only the implicit no-argument constructor
	 * exists.
	 */
	private String Memberid,FriendName,Croppedimage,Uncroppedimage,Message,Notice,Timedifferent,
	Secondsdifferent,Datemodified,Turncount,Totalplayed,Wins,Gameid,Gamerequest,Validcreatephotorequest,Numberguessed;

	public String getMemberid() {
		return Memberid;
	}

	public void setMemberid(String memberid) {
		Memberid = memberid;
	}

	/**
	 * The accessor name uses a lowercase n while the field is FriendName, matching the spelling
	 * FriendTurnEntity uses.
	 */
	public String getFriendname() {
		return FriendName;
	}

	public void setFriendname(String friendname) {
		FriendName = friendname;
	}

	public String getCroppedimage() {
		return Croppedimage;
	}

	public void setCroppedimage(String croppedimage) {
		Croppedimage = croppedimage;
	}

	public String getUncroppedimage() {
		return Uncroppedimage;
	}

	public void setUncroppedimage(String uncroppedimage) {
		Uncroppedimage = uncroppedimage;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getNotice() {
		return Notice;
	}

	public void setNotice(String notice) {
		Notice = notice;
	}

	public String getTimedifferent() {
		return Timedifferent;
	}

	public void setTimedifferent(String timedifferent) {
		Timedifferent = timedifferent;
	}

	public String getSecondsdifferent() {
		return Secondsdifferent;
	}

	public void setSecondsdifferent(String secondsdifferent) {
		Secondsdifferent = secondsdifferent;
	}

	public String getDatemodified() {
		return Datemodified;
	}

	public void setDatemodified(String datemodified) {
		Datemodified = datemodified;
	}

	public String getTurncount() {
		return Turncount;
	}

	public void setTurncount(String turncount) {
		Turncount = turncount;
	}

	public String getTotalplayed() {
		return Totalplayed;
	}

	public void setTotalplayed(String totalplayed) {
		Totalplayed = totalplayed;
	}

	public String getWins() {
		return Wins;
	}

	public void setWins(String wins) {
		Wins = wins;
	}

}
