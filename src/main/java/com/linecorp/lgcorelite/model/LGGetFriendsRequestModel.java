package com.linecorp.lgcorelite.model;

/**
 * One page of a friend list: count friends from startIndex.
 */
public class LGGetFriendsRequestModel {

	private final int startIndex;
	private final int count;

	private LGGetFriendsRequestModel(int startIndex, int count) {
		this.startIndex = startIndex;
		this.count = count;
	}

	/** Null when the page can't be asked for: a negative start, or no friends to ask for. */
	public static LGGetFriendsRequestModel create(int startIndex, int count) {
		// A negative start or a count of zero or less gives null, e.g. create(0, 0); callers must
		// check before use.
		if (startIndex < 0 || count <= 0) {
			return null;
		}
		return new LGGetFriendsRequestModel(startIndex, count);
	}

	public int startIndex() {
		return startIndex;
	}

	public int count() {
		return count;
	}
}
