package mnc.drawmenot.Utilities;

import java.util.Comparator;

import mnc.drawmenot.Entity.FBFriendEntity;

/** Orders Facebook friends by name, ignoring case, for the lettered friend lists. */
public class SortBasedOnName implements Comparator<FBFriendEntity> {
	@Override
	public int compare(FBFriendEntity first, FBFriendEntity second) {
		return first.getFBFriendName().compareToIgnoreCase(second.getFBFriendName());
	}
}
