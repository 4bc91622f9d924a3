package com.minolor.gemcoinsdk;

import static org.junit.Assert.assertEquals;

import com.minolor.gemcoincore.GCManager;
import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.common.VarConst;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.data.GCResponseBalance;

import org.junit.Test;

public class GemCoinRulesTest extends GemCoinTestBase {

	@Test
	public void requestsAreSignedWithTheShopKey() throws Exception {
		loggedIn("ann@example.com", "secret1");

		// Re-init with a different shop key: requests are signed with it, so the server refuses
		// them.
		GemCoinManager.init(game, SVC_CD, "another-shop");
		GCResponse refused = call(l -> GCManager.getInstance().requestMyBalance(game, 1, l));
		assertEquals(ErrorCode.RSP_REQUEST_API_ERROR, refused.getReturrnCode());
		assertEquals("The request signature is wrong.", refused.getReturnMsg());

		// With the right key restored, the same request succeeds, and a new account's balance is
		// 0.
		GemCoinManager.init(game, SVC_CD, SHOP_KEY);
		GCResponse answered = call(l -> GCManager.getInstance().requestMyBalance(game, 1, l));
		assertEquals(ErrorCode.HTTP_CONNECTION_COMPLETED, answered.getReturrnCode());
		assertEquals("0", ((GCResponseBalance) answered.getRspData()).getBalance());
	}

	@Test
	public void anAnswerWithoutResultIsAParseErrorAndNoAnswerAConnectionError() throws Exception {
		// This answer has no result field, which the SDK reports as a JSON parsing error.
		GCResponse notJson = call(l -> GCManager.getInstance().requestFindPassword(game, 1, "ann@example.com", l));
		assertEquals(ErrorCode.RSP_JSON_PARSING_ERROR, notJson.getReturrnCode());

		// With the server stopped there is no answer: a connection error carrying the SDK's own
		// message for it.
		server.stop();
		GCResponse down = call(l -> GCManager.getInstance().requestMyBalance(game, 1, l));
		assertEquals(ErrorCode.HTTP_CONNECTION_ERROR, down.getReturrnCode());
		assertEquals(VarConst.getErrorMessage(game, ErrorCode.HTTP_CONNECTION_ERROR), down.getReturnMsg());
	}
}
