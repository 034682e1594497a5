/*
 * Holds a friend available for a game as four strings: member id, name, and uncropped and cropped
 * image references.
 */
package mnc.drawmenot.Entity;

public class GameFriendEntity {
	public String getMemberid() {
		return Memberid;
	}
	public void setMemberid(String memberid) {
		Memberid = memberid;
	}
	public String getFriendName() {
		return FriendName;
	}
	public void setFriendName(String friendName) {
		FriendName = friendName;
	}
	public String getUncroppedImage() {
		return UncroppedImage;
	}
	public void setUncroppedImage(String uncroppedImage) {
		UncroppedImage = uncroppedImage;
	}
	public String getCroppedImage() {
		return CroppedImage;
	}
	public void setCroppedImage(String croppedImage) {
		CroppedImage = croppedImage;
	}
	/**
	 * These fields are package-private, so code in the same package can read or write them
	 * directly without going through the setters.
	 */
	String Memberid,FriendName,UncroppedImage,CroppedImage;
	

}
