package jp.naver.common.android.notice.board.model;

/**
 * Stand-in for the LINE Notice SDK (see LineNotice)): how many board posts are new.
 */
public class BoardNewCount {

	private final int newCount;

	public BoardNewCount(int newCount) {
		this.newCount = newCount;
	}

	public int getNewCount() {
		return newCount;
	}
}
