/*
 * Holds one friend record as three strings: an id, a name and an image URL, set all at once by the
 * three-argument constructor or one by one through setters.
 */
package mnc.drawmenot.Entity;

public class FBFriendEntity {

	String FBFriendid;
	String FBFriendName;
	String FBFriendImageurl;

	/**
	 * Arguments are stored as given, with no null or format check.
	 */
	public FBFriendEntity(String fBFriendid, String fBFriendName,
			String fBFriendImageurl) {

		FBFriendid = fBFriendid;
		FBFriendName = fBFriendName;
		FBFriendImageurl = fBFriendImageurl;
	}

	public FBFriendEntity() {
	}

	public String getFBFriendid() {
		return FBFriendid;
	}

	public void setFBFriendid(String fBFriendid) {
		FBFriendid = fBFriendid;
	}

	public String getFBFriendName() {
		return FBFriendName;
	}

	public void setFBFriendName(String fBFriendName) {
		FBFriendName = fBFriendName;
	}

	public String getFBFriendImageurl() {
		return FBFriendImageurl;
	}

	public void setFBFriendImageurl(String fBFriendImageurl) {
		FBFriendImageurl = fBFriendImageurl;
	}

}
