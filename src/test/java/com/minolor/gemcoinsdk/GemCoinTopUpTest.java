package com.minolor.gemcoinsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.minolor.gemcoincore.common.ErrorCode;
import com.minolor.gemcoincore.data.GCPayItemParcelable;
import com.minolor.gemcoincore.data.GCResponse;
import com.minolor.gemcoincore.task.GCTRequestTopupResult;
import com.minolor.gemcoincore.task.OnGCResponseListener;
import com.minolor.gemcoinsdk.view.GCMimoDenomFragment;
import com.minolor.gemcoinsdk.view.GCMimoInputPhoneNumberFragment;
import com.minolor.gemcoinsdk.view.GCTopupItemAdapter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the top-up screens of GemCoinActivity against the test server, in landscape, where the
 * method list shows two methods per row.
 */
public class GemCoinTopUpTest extends GemCoinTestBase {

	private GemCoinActivity activity;

	/**
	 * Five methods in this order: choose(n) counts from 0 in this list. The fourth column, "Y" or
	 * "N", decides whether a method is usable; "UP" has "N". The last column lists denominations
	 * as amount,value pairs split by "|".
	 */
	private void openMethodList() throws Exception {
		server.addTopupMethod("GVOUCHER", "GemCoin voucher", "VOUCHER", 5, "Y", "");
		server.addTopupMethod("SF", "Smartfren", "MIMO", 4, "Y", "10000,10|20000,20");
		server.addTopupMethod("XLP", "XL pulsa", "MIMO", 0, "Y", "10000,10|20000,20");
		server.addTopupMethod("CODA", "Indosat", "CODA", 0, "Y", "10000,10|20000,20");
		server.addTopupMethod("UP", "Telkomsel", "MIMO", 0, "N", "10000,10");
		loggedIn("ann@example.com", "secret1");
		GemCoinManager.startTopUp(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false, null);
		activity = startedGemCoin();
		waitFor(() -> shown(activity, R.id.gc_list_topup));
	}

	/** Taps the landscape list's button of a method, by its place in the server's list. */
	private void choose(int method) {
		ListView list = (ListView) activity.findViewById(R.id.gc_list_topup);
		// Gives the list a size so it creates a child view for every row; without it getChildAt
		// finds nothing.
		list.layout(0, 0, 1000, 5000);
		// Child 0 is the header and each row holds two methods, so method 4 is child 3 with the
		// first button, and method 3 is child 2 with the second button.
		list.getChildAt(1 + method / 2).findViewById(method % 2 == 0 ? R.id.gc_btn_voucher_1 : R.id.gc_btn_voucher_2).performClick();
		idle();
	}

	@Test
	public void listsTheMethodsTwoARowWithTheUnusableOnesComingSoon() throws Exception {
		openMethodList();
		ListView list = (ListView) activity.findViewById(R.id.gc_list_topup);
		// header, three rows of two, footer
		assertEquals(5, list.getAdapter().getCount());
		list.layout(0, 0, 1000, 5000);
		// Child 3 holds "UP", the only method marked "N"; child 1 holds the usable voucher method.
		assertTrue(list.getChildAt(3).findViewById(R.id.gc_logo_coming_soon_1).isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.gc_logo_coming_soon_1).isShown());
		// the last row's view, with its second button hidden, used again for a full row
		GCTopupItemAdapter rows = (GCTopupItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Row 2 holds only the fifth method, so its second button is hidden. Passing that view
		// back in as the view to reuse for row 0, which is full, must show the button again.
		View row = rows.getView(2, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.gc_btn_voucher_2).getVisibility());
		assertEquals(View.VISIBLE, rows.getView(0, row, list).findViewById(R.id.gc_btn_voucher_2).getVisibility());

		// Tapping the method that is not usable must leave the list on screen.
		choose(4);
		assertTrue(shown(activity, R.id.gc_list_topup));
	}

	@Test
	public void withNoMethodTheBuyScreensTopUpShowsAnEmptyChoice() throws Exception {
		// No method is added to the server here, so the list gets none.
		loggedIn("ann@example.com", "secret1");
		GemCoinManager.startBuyItem(game, new GCPayItemParcelable("gid_1", "Gem pack", 300, "uuid-1", ""), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		activity = startedGemCoin();
		waitFor(() -> shown(activity, R.id.gc_btn_topup));
		click(activity, R.id.gc_btn_topup);
		waitFor(() -> shown(activity, R.id.gc_list_topup));
		// header and footer only
		assertEquals(2, ((ListView) activity.findViewById(R.id.gc_list_topup)).getAdapter().getCount());
	}

	@Test
	public void voucherTopUpIsRefusedUntilTheVoucherExists() throws Exception {
		openMethodList();
		choose(0);
		// The five code fields are joined in order, which gives the code the server learns below.
		for (int i = 0; i < 5; i++) {
			type(activity, new int[] { R.id.gc_text_code1, R.id.gc_text_code2, R.id.gc_text_code3, R.id.gc_text_code4, R.id.gc_text_code5 }[i], "AAAA" + i);
		}
		click(activity, R.id.btn_topup);
		waitFor(() -> shown(activity, R.id.gc_err_text));
		assertEquals("The voucher code is not valid.", text(activity, R.id.gc_err_text));
		assertEquals(0, server.balance("ann@example.com"));

		server.addVoucher("AAAA0AAAA1AAAA2AAAA3AAAA4", 100);
		// The fields keep their text after the refusal, so the same code is sent again, now to a
		// server that knows it.
		click(activity, R.id.btn_topup);
		waitFor(() -> shown(activity, R.id.gc_text_topup_balance));
		assertEquals("100", text(activity, R.id.gc_text_topup_balance));
		assertEquals("100", text(activity, R.id.gc_text_mybalance));
	}

	@Test
	public void mimopayVoucherEndsUnpaid() throws Exception {
		openMethodList();
		// Method 1 is "SF", so the title and the rates caption use its name.
		choose(1);
		assertEquals("Smartfren", text(activity, R.id.gc_title_textview));
		assertEquals("Smartfren rates", text(activity, R.id.gc_mimopay_topup_info_title));
		type(activity, R.id.gc_text_code1, "1234");
		click(activity, R.id.btn_topup);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("smartfren voucher: payment not made"));
		assertEquals(0, server.balance("ann@example.com"));
	}

	private void openXlPhoneNumber() throws Exception {
		openMethodList();
		choose(2);
		ListView denoms = (ListView) activity.findViewById(R.id.gc_denom_list);
		// "10000,10|20000,20" gives two denominations; index 1 is the 20000 one, the amount the
		// airtime toast checks for.
		assertEquals(2, denoms.getCount());
		denoms.setItemChecked(1, true);
		click(activity, R.id.gc_btn_next);
	}

	/** The XL number screen as a confirmed airtime payment leaves it: waiting for XL's SMS. */
	private void waitForTheXlSms() throws Exception {
		openXlPhoneNumber();
		((GCMimoInputPhoneNumberFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contents_frame)).requestPaymentCallBackWait();
	}

	/** One part of an SMS from the sender, as the radio delivers it (UCS-2 text). */
	private static byte[] smsPart(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		// Type of address: unknown number type, ISDN numbering plan.
		pdu.write(0x81);
		// Two digits per byte, low nibble first, with 0xF filling an odd last place: "5526"
		// becomes 0x55, 0x62.
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | (from.charAt(i) - '0'));
		}
		// Protocol identifier, then data coding scheme 0x08, which marks UCS-2 text.
		pdu.write(0x00);
		pdu.write(0x08);
		// Fills the seven-byte service centre timestamp field.
		pdu.write(new byte[] { 0x62, 0x21, 0x21, 0x31, 0x00, 0x00, 0x00 }, 0, 7);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the user data length counts bytes: 20 characters give 40.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	@Test
	public void xlsSmsIsReadWholeAndAnEmptyCodeIsNotSent() throws Exception {
		waitForTheXlSms();
		activity.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPart("5526", "Reply with the code "), smsPart("5526", "to pay 20000") }));
		waitFor(() -> shown(activity, R.id.gc_btn_confirm));
		assertEquals("Reply with the code to pay 20000", text(activity, R.id.gc_subtitle_textview));

		click(activity, R.id.gc_btn_confirm);
		// The message holds no code to reply with, so confirming must send no SMS.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void leavingBeforeXlsSmsStopsTheWait() throws Exception {
		waitForTheXlSms();
		activity.getSupportFragmentManager().popBackStackImmediate();
		// There is no assertion. The test passes as long as callbacks posted for the next 61
		// seconds run without throwing after the fragment is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	@Test
	public void theTopUpResultIsAskedAgainOnlyAfterAWait() throws Exception {
		loggedIn("ann@example.com", "secret1");
		// With the server stopped, every request for the result fails.
		server.stop();
		GCResponse[] answer = new GCResponse[1];
		GCTRequestTopupResult task = new GCTRequestTopupResult(game, 1, new OnGCResponseListener() {
			@Override
			public void onStartTask(int requestNo) {
			}

			@Override
			public void onFinishTask(int requestNo, GCResponse rspData) {
				answer[0] = rspData;
			}
		}, SVC_CD, SHOP_KEY, "T1");
		task.StartWork();
		// The task runs off the main thread, so real time has to pass. After a second with failing
		// requests there must still be no answer: the task keeps waiting rather than reporting.
		Thread.sleep(1000);
		idle();
		assertNull(answer[0]);
		// Only a break ends the wait, and it reports the user cancel code.
		task.setBreak(true);
		waitFor(() -> answer[0] != null);
		assertEquals(ErrorCode.USER_CANCEL_TOPUP_RESULT_WATING, answer[0].getReturrnCode());
	}

	@Test
	public void airtimeChecksThePhoneNumberThenEndsUnpaid() throws Exception {
		openXlPhoneNumber();

		// This number is refused with the XL number error and the screen stays; the next one is
		// accepted.
		type(activity, R.id.gc_text_phone_number, "08111234567");
		click(activity, R.id.gc_btn_next);
		assertEquals(activity.getString(R.string.gc_pulsa_input_xl_number_error), text(activity, R.id.gc_err_text));

		type(activity, R.id.gc_text_phone_number, "08171234567");
		click(activity, R.id.gc_btn_next);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// 20000 is the denomination checked in openXlPhoneNumber.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("XL airtime 20000 IDR: payment not made"));
	}

	@Test
	public void codaPaymentClosesUnpaid() throws Exception {
		openMethodList();
		choose(3);
		click(activity, R.id.gc_btn_next);
		// The denomination fragment alone is not enough; the loading dialog has to be gone before
		// the result is read.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("GCMimoDenomFragment") != null
				&& !activity.mCapcharLodingProgress.isShowing());

		// The payment closes without a CODA result, stays on the denomination fragment, and leaves
		// the balance unchanged.
		assertFalse(GCMimoDenomFragment.isCodaPayResult);
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("GCMimoDenomFragment"));
		assertEquals(0, server.balance("ann@example.com"));
	}
}
