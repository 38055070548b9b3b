/*
 * Runs the appointment and consultation jobs under Robolectric with PATIENT logged in: the two
 * lists and their status tabs, the screen each row opens, paying, the confirm and visit details,
 * chat with pushed messages, evaluating, and reading a finished consultation. Seeded ids read as
 * service type followed by a status digit. For example, 13 is the ongoing appointment and 21 the
 * consultation waiting for payment. Helpers build activities from the intents the app started and
 * poll with waitUntil for answers loaded off the main thread. They also replay results by hand
 * with receiveResult.
 */
package com.renlelin.android.app;

import static com.renlelin.android.app.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelin.android.app.activity.*;
import com.renlelin.android.app.adapter.AppointmentListAdapter;
import com.renlelin.android.app.adapter.TalkListAdapter;
import com.renlelin.android.app.bean.AppointmentBean;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.NewMessageBean;
import com.renlelin.android.app.service.MessageService;
import com.renlelin.android.app.utils.AudioPlayUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;


@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

	@Before
	public void setUp() {
		freshStart();
		// Every job here needs a logged-in patient, so login is part of setup.
		login(PATIENT);
	}

	@After
	public void tearDown() {
		TestSupport.finishRequests();
	}

	private static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.mListView)).getRefreshableView();
	}

	private static <T> T adapter(Activity a) {
		// Headers wrap the app's adapter, so it is unwrapped here; the cast to the caller's type T
		// is unchecked.
		return (T) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Joins the row ids with commas in list order; an empty list gives an empty string.
	 */
	private static String ids(Activity a) {
		List<String> l = new ArrayList<>();
		for (AppointmentBean b : ((AppointmentListAdapter) adapter(a)).getList()) l.add(b.id);
		return String.join(",", l);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list opened by the intent, once its first tab (ongoing) has loaded. */
	private static BaseAppointmentActivity list(Intent i) {
		BaseAppointmentActivity a = Robolectric.buildActivity(BaseAppointmentActivity.class, i).setup().get();
		// Ongoing rows have the service type followed by 3, for example 23 for serviceType 2; an
		// intent without serviceType would wait for 03.
		waitUntil("ongoing list", () -> ids(a).equals(i.getIntExtra("serviceType", 0) + "3"));
		return a;
	}

	/** Taps a tab (1 done, 2 ongoing, 3 to confirm, 4 to pay) and waits for its rows. */
	private static BaseAppointmentActivity tab(BaseAppointmentActivity a, int tab, String expected) {
		// The 0 at index 0 lets tab numbers index the array directly, so tab 3 picks R.id.tab3.
		a.findViewById(new int[] {0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4}[tab]).performClick();
		waitUntil("tab " + tab, () -> ids(a).equals(expected));
		return a;
	}

	private static BaseAppointmentActivity tab(int type, int tab, String expected) {
		return tab(list(new Intent().putExtra("serviceType", type)), tab, expected);
	}

	/** Taps a row and answers the screen it opens. */
	private static Intent tap(Activity a, int row) {
		// Positions count the list header at 0, so row 1 is the first item.
		list(a).performItemClick(null, row, row);
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it popped, since
		// getNextStartedActivity consumes it.
		waitUntil("detail", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// Checks that the intent targets c before building c from it.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	// Job 9: the menu opens each list; its four tabs show the seeded statuses
	@Test
	public void listsAndTabsOfBothServiceTypes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int type : new int[] {1, 2}) {
			// Type 1 opens appointments from its menu row, and type 2 opens consultations.
			main.findViewById(type == 1 ? R.id.user_appointment_layout : R.id.user_consult_layout).performClick();
			BaseAppointmentActivity a = list(shadowOf(main).getNextStartedActivity());
			// Only the fourth tab's label differs between the two types.
			assertEquals(type == 1 ? "待支付" : "待付款", text(a, R.id.tab4));
			// Tabs 1 to 4 hold done rows newest first, then ongoing, to confirm and to pay; for
			// type 2 that is 26,25,24, then 23, 22 and 21.
			String[] expected = {type + "6," + type + "5," + type + "4", type + "3", type + "2", type + "1"};
			for (int t = 1; t <= 4; t++) tab(a, t, expected[t - 1]);
			// Tab 1 is tapped and left loading; the next wait fails if its late rows overwrite tab
			// 3's.
			a.findViewById(R.id.tab1).performClick();
			tab(a, 3, expected[2]); // tapped while tab 1 still loads
		}
	}

	// Job 9: a tapped row opens the screen of its status and type
	@Test
	public void eachStatusOpensItsScreen() {
		for (int type : new int[] {1, 2}) {
			// Each status is read from a freshly built list by tapping row 1 of its tab.
			assertEquals(AppointmentPayActivity.class.getName(), tap(tab(type, 4, type + "1"), 1).getComponent().getClassName());
			assertEquals(AppointmentNeedConfirmActivity.class.getName(), tap(tab(type, 3, type + "2"), 1).getComponent().getClassName());
			assertEquals((type == 1 ? VisitDoctorActivity.class : ConsultingActivity.class).getName(),
					tap(tab(type, 2, type + "3"), 1).getComponent().getClassName());
			BaseAppointmentActivity done = tab(type, 1, type + "6," + type + "5," + type + "4");
			for (int row : new int[] {2, 3}) {
				Intent i = tap(done, row);
				assertEquals((type == 1 ? AppointmentCompletedActivity.class : ConsultCompletedActivity.class).getName(),
						i.getComponent().getClassName());
				// The id is the type followed by 7 - row, so row 2 of type 1 is 15 and row 3 is
				// 14.
				assertEquals(type + "" + (7 - row), ((AppointmentDetailBean) i.getSerializableExtra("bean")).id);
			}
		}
	}

	// Job 10: unpaid answer stays; a paid one returns the id, dropped from the list
	@Test
	public void payingAnsweredUnpaidStaysThenPaidDropsTheRow() {
		BaseAppointmentActivity a = tab(1, 4, "11");
		AppointmentPayActivity pay = open(AppointmentPayActivity.class, tap(a, 1));
		assertEquals("李明医生", text(pay, R.id.doctor_name));
		pay.findViewById(R.id.pay_btn).performClick();
		// The first payment is answered as not done: the status text and the toast say so, and the
		// screen stays open.
		waitUntil("unpaid", () -> text(pay, R.id.pay_status).equals("支付未完成"));
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		// Switches the payment answer to paid for the retry; the finally block switches it back so
		// later tests see it unpaid again.
		WXAPIFactory.answerPaidForTest(true);
		try {
			pay.findViewById(R.id.pay_btn).performClick();
			waitUntil("paid", pay::isFinishing);
		} finally {
			WXAPIFactory.answerPaidForTest(false);
		}
		// A paid screen finishes with RESULT_OK and carries the paid id in its result.
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Replays the pay result on the list against the request it opened; the list then drops
		// row 11 and is left empty.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(pay).getResultIntent());
		assertEquals("11", shadowOf(pay).getResultIntent().getStringExtra("id"));
		assertEquals("", ids(a));
	}

	// Job 11
	@Test
	public void needConfirmAndVisitScreensShowTheAppointment() {
		Activity confirm = open(AppointmentNeedConfirmActivity.class, tap(tab(1, 3, "12"), 1));
		assertEquals("李明医生", text(confirm, R.id.doctor_name));
		// Checked by prefix, so only the month and day are fixed.
		assertTrue(text(confirm, R.id.appointment_date).startsWith("预约时间：06-15"));
		assertEquals("预约费用：120.0元", text(confirm, R.id.service_price));
		assertEquals("手背起红疹。", text(confirm, R.id.appointment_description));
		Activity visit = open(VisitDoctorActivity.class, tap(tab(1, 2, "13"), 1));
		assertEquals("头皮脱屑。", text(visit, R.id.appointment_description));
		assertEquals("就诊时间：2015-07-03（上午）", text(visit, R.id.appointment_time));
		assertTrue(text(visit, R.id.appointment_address).contains("广州市第一人民医院"));
	}

	// Job 12: history, send (empty refused), a message pushed through MessageService
	@Test
	public void chatLoadsSendsAndShowsPushedMessages() throws Exception {
		ConsultingActivity chat = open(ConsultingActivity.class, tap(tab(2, 2, "23"), 1));
		assertEquals("李明医生", text(chat, R.id.middle_title));
		TalkListAdapter talk = adapter(chat);
		// History arrives asynchronously: four messages, the last being the doctor's advice.
		waitUntil("history", () -> talk.getCount() == 4 && talk.getList().get(3).msg.equals("建议外用阿达帕林凝胶。"));
		chat.findViewById(R.id.send_btn).performClick();
		// An empty input is refused with a toast, and the list does not grow.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		for (String t : new String[] {"第一条：早上涂了一次", "第二条：晚上再涂一次"}) { // the second before the first's answer
			((TextView) chat.findViewById(R.id.chat_input)).setText(t);
			chat.findViewById(R.id.send_btn).performClick();
		}
		// Sent messages join the list, and the input is cleared once they have.
		waitUntil("sent", () -> talk.getCount() == 6 && text(chat, R.id.chat_input).isEmpty());
		assertEquals("第一条：早上涂了一次", talk.getList().get(4).msg);
		assertEquals("第二条：晚上再涂一次", talk.getList().get(5).msg);

		// Starts the message reader; the message doctorSends pushes must be appended as the
		// seventh row.
		startMessageService();
		doctorSends("9023", "记得按时用药");
		waitUntil("pushed", () -> talk.getCount() == 7 && talk.getList().get(6).msg.equals("记得按时用药"));
		// Logging out must end the reader, so isRunning turns false.
		MyApplication.setUserInfo(null);
		waitUntil("reader ends on logout", () -> !MessageService.isRunning);
	}

	// Jobs 13-14: evaluate (empty refused; & and % kept whole), then the remark replaces the button
	@Test
	public void completedAppointmentEvaluatedShowsItsRemark() {
		// Row 3 of the done tab is appointment 14.
		AppointmentCompletedActivity done = open(AppointmentCompletedActivity.class, tap(tab(1, 1, "16,15,14"), 3));
		// The evaluate button appears only after the detail loads.
		waitUntil("evaluate button", () -> done.findViewById(R.id.evaluate_btn).getVisibility() == View.VISIBLE);
		done.findViewById(R.id.evaluate_btn).performClick();
		EvaluateActivity evaluate = open(EvaluateActivity.class, shadowOf(done).getNextStartedActivity());
		evaluate.findViewById(R.id.right_title).performClick();
		// An empty comment is refused with a toast.
		assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
		((TextView) evaluate.findViewById(R.id.content)).setText("满意度100%，专业&耐心");
		evaluate.findViewById(R.id.right_title).performClick();
		// The comment holds % and &, which must reach the server whole; the screen finishes on
		// success.
		waitUntil("submitted", evaluate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
		// Replays the evaluation's result on the completed screen, which must then show the remark
		// in place of the button.
		shadowOf(done).receiveResult(shadowOf(done).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				shadowOf(evaluate).getResultIntent());
		waitUntil("remark", () -> text(done, R.id.remark_content).equals("满意度100%，专业&耐心"));
		assertEquals(View.GONE, done.findViewById(R.id.evaluate_btn).getVisibility());
	}

	// Job 13: the conversation, its voice message cached and played
	@Test
	public void completedConsultationOpensItsConversationAndPlaysVoice() {
		// Row 3 of the done consultations is 24; its conversation has three messages, the second a
		// voice one.
		ConsultCompletedActivity done = open(ConsultCompletedActivity.class, tap(tab(2, 1, "26,25,24"), 3));
		done.findViewById(R.id.read_consult_btn).performClick();
		ReadConsultActivity read = open(ReadConsultActivity.class, shadowOf(done).getNextStartedActivity());
		TalkListAdapter talk = adapter(read);
		waitUntil("history", () -> talk.getCount() == 3);
		NewMessageBean voice = talk.getList().get(1);
		// The voice file is cached under the sound path and named by the hash of the message text.
		File cached = new File(MyApplication.getSoundSourcePath(), String.valueOf(voice.msg.hashCode()));
		waitUntil("voice cached", () -> cached.length() > 0);
		// Registers the cached file with the shadow media player as 1000 ms long with no
		// preparation delay, so playing it can start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ListView lv = list(read);
		// getChildAt counts only visible children: the header count plus 1 for the second message,
		// less the first visible position. With one header and the top showing, that is child 2.
		lv.getChildAt(lv.getHeaderViewsCount() + 1 - lv.getFirstVisiblePosition()).findViewById(R.id.talk_voice_layout).performClick();
		AudioPlayUtils player = talk.utils.audioPlayUtils;
		// Tapping starts the player on the message's source.
		assertTrue(player.isRunning);
		assertEquals(voice.msg, player.currentPath);
		waitUntil("playing", () -> shadowOf(player.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
	}

	// Job 13: a long conversation shows its last page; a pull at the top brings the older messages
	@Test
	public void readConsultPullsOlderMessages() {
		// Row 2, consultation 25, has a conversation longer than one page of 20.
		ConsultCompletedActivity done = open(ConsultCompletedActivity.class, tap(tab(2, 1, "26,25,24"), 2));
		done.findViewById(R.id.read_consult_btn).performClick();
		ReadConsultActivity read = open(ReadConsultActivity.class, shadowOf(done).getNextStartedActivity());
		TalkListAdapter talk = adapter(read);
		waitUntil("last page", () -> talk.getCount() == 20);
		pull(list(read), false);
		// The older page adds one message, so the oldest one shown now has msgId 8.
		assertEquals(21, talk.getCount());
		assertEquals("8", talk.getList().get(0).msgId);
		MyApplication.setUserInfo(null); // the session ends: the refusal shows and the pull completes
		// Goes back to the top of the list so a downward drag asks for older messages.
		list(read).setSelection(0);
		// Lets the new position settle before the drag.
		shadowOf(Looper.getMainLooper()).idle();
		drag(list(read), false);
		// With no user, the request for the older page is refused with this toast.
		waitUntil("refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		login(PATIENT);
		// Once logged in again, a pull must complete, which shows the refused pull did not leave
		// the list stuck refreshing.
		pull(list(read), false);
	}
}
