package com.minolor.gemcoincore.data;

import static org.junit.Assert.assertEquals;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoinsdk.GemCoinTestBase;

import java.util.Date;

import org.junit.Test;

public class CashHistoryTest extends GemCoinTestBase {

	@Test
	public void listsTodaysUsesBetweenTheDates() throws Exception {
		loggedIn("ann@example.com", "secret1");
		server.credit("ann@example.com", 500);
		// One 300-coin purchase from a 500 balance leaves 200.
		GCRequestPaymentItem item = new GCRequestPaymentItem("gid_1", "Gem pack", 1L, 300L, 300L);
		call(l -> GCManager.getInstance().rerquestSinglelBuyItem(game, 1, "uuid-1", item, l));

		Date today = new Date();
		// Type "1" lists only the purchase.
		GCResponse uses = call(l -> GCManager.getInstance().requestMyCashhistory(game, 1, "1", today, today, l));
		assertEquals(ErrorCode.HTTP_CONNECTION_COMPLETED, uses.getReturrnCode());
		GCResponseCashHistory history = (GCResponseCashHistory) uses.getRspData();
		assertEquals("200", history.balance);
		assertEquals("1", history.totalCount);
		assertEquals(1, history.dataArray.size());

		// A null type drops that filter and counts two entries.
		GCResponse all = call(l -> GCManager.getInstance().requestMyCashhistory(game, 1, null, today, today, l));
		assertEquals("2", ((GCResponseCashHistory) all.getRspData()).totalCount);
	}
}
