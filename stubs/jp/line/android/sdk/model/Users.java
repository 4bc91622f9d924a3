package jp.line.android.sdk.model;

import java.util.List;

/**
 * Stand-in for the LINE SDK (see LineSdkContextManager)): one page of users: count on this page, total in all, from start, display asked for.
 */
public class Users {

	public final int count;
	public final int total;
	public final int start;
	public final int display;
	public final List<? extends User> userList;

	public Users(int count, int total, int start, int display, List<? extends User> userList) {
		this.count = count;
		this.total = total;
		this.start = start;
		this.display = display;
		this.userList = userList;
	}
}
