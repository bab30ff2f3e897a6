/*
 * Drives the message screens against the game server, with teams a and b joined to the same game.
 * Team b's messages are posted through MessagesService and pulled in for team a by one status
 * update in receive. A fresh MessageListActivity then shows them. The tests tap rows and fill the
 * reply dialog through write, then check what the server returns on the next receive or which
 * activity is started next. Every message text starts with a per-test tag, so rows and messages
 * left on the server by other tests never match.
 */
package com.dalnolia.android.triviographyopenteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolia.android.triviographyopenteam.activity.GameActivity;
import com.dalnolia.android.triviographyopenteam.activity.LoginActivity;
import com.dalnolia.android.triviographyopenteam.activity.MessageListActivity;
import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.model.Message;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.GameUpdateResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.MessageSendRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateRequest;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.MessagesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/** Messages: the list the game screen fills, replies, new messages, the ways back. Team b writes to team a. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Counts setUp runs in this JVM. It is added to the nanosecond time, so two setups never share
	 * a tag even when the clock reads the same.
	 */
	private static int devices;
	private final Application app = RuntimeEnvironment.getApplication();
	private String tag;
	private Team a, b;

	@Before
	public void setUp() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The tag makes team names and message texts unique per test. For example, sending "Q"
		// stores the content tag+"Q", which receive and row then look for.
		tag = "messages-" + System.nanoTime() + "-" + (++devices);
		a = GameSetup.joinGame(app, tag + "-a", 1);
		b = GameSetup.joinGame(app, tag + "-b", 1);
		// Order matters: b is joined in between, so this second join of a comes last and decides
		// which team the app acts as.
		a = GameSetup.joinGame(app, tag + "-a", 1); // the device under test is a again
	}

	/** Sent through the app's own MessagesService, as the other team's device does. */
	private void send(Team from, Integer to, Integer parent, int type, int open, String text) throws Exception {
		// A rejected send fails the test here rather than later as a missing row. to and parent
		// may be null, for no addressee and a top-level message. open is the public flag, 1 public
		// and 0 private, as the tests read back through getPublicMessage.
		assertEquals("0", MessagesService.send(app, new MessageSendRequest(from.getGameEventCode(), TestSupport.COUPON, 1,
				from.getCode(), to, parent, tag + text, type, open)).getStatus());
	}

	/** One status update stored as the game screen stores it; returns the message with that text. */
	private Message receive(String text) throws Exception {
		// Fetches the status as team a and stores all teams and messages before searching. Every
		// call therefore also refreshes the local store the list screen reads, and callers use it
		// for that even when they ignore the result. Returns null when no message has the tagged
		// text.
		GameUpdateResponse update = GamesService.updateGameStatus(app, new GameUpdateRequest(a.getGameEventCode(), 1, a.getCode()));
		TeamsService.saveTeams(update.getTeams(), update.getGameTeamQuizzes(), true);
		List<Message> all = update.getMessages();
		MessagesService.store(all);
		for (Message m : all) if ((tag + text).equals(m.getContent())) return m;
		return null;
	}

	/**
	 * setup() takes the activity through create, start and resume with no intent, so its list
	 * comes from what was stored before.
	 */
	private MessageListActivity list() {
		return Robolectric.buildActivity(MessageListActivity.class).setup().get();
	}

	/**
	 * Index of the first row whose content ends with text, or -1. Callers pass the tagged text, so
	 * only this test's rows match.
	 */
	private static int row(MessageListActivity list, String text) {
		ListView lv = list.findViewById(R.id.lst_messages);
		for (int i = 0; i < lv.getCount(); i++) if (((Message) lv.getItemAtPosition(i)).getContent().endsWith(text)) return i;
		return -1;
	}

	/**
	 * Builds a new row view from the adapter with nothing to recycle, so it reflects the adapter's
	 * state at the moment of the call.
	 */
	private static View view(MessageListActivity list, int row) {
		ListView lv = list.findViewById(R.id.lst_messages);
		return lv.getAdapter().getView(row, null, lv);
	}

	/**
	 * Returns the latest dialog whether or not the click opened one. A caller can compare it with
	 * the dialog from before to prove a tap did nothing.
	 */
	private Dialog tap(MessageListActivity list, String text) {
		ListView lv = list.findViewById(R.id.lst_messages);
		lv.performItemClick(null, row(list, tag + text), 0);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills the message field and presses accept; the dialog's own checks decide whether anything
	 * is sent.
	 */
	private static void write(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.edt_message)).setText(text);
		dialog.findViewById(R.id.send_message_dialog_accept_button).performClick();
	}

	/**
	 * Sending runs in the background, so the next started activity is awaited before it is read.
	 * The list must also be finishing, not just covered.
	 */
	private static void backToGame(Activity list) throws Exception {
		TestSupport.await(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(GameActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	/**
	 * Text of a message dialog, such as the error after a failed send or the status shown on the
	 * login screen.
	 */
	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString();
	}

	@Test
	public void listShowsWhatTheGameScreenReceivedThreadedAndOpeningItClearsTheAlert() throws Exception {
		// b gets a real picture from the game server's data folder, so its row can later show a
		// bitmap instead of the default group icon.
		b.setEncodedPicture(Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/game-server/data/quiz_101.png"))));
		assertEquals("0", TeamsService.updateTeam(app, new TeamUpdateRequest(b, tag + "-b", TestSupport.COUPON)).getStatus());
		// Q is public and addressed to no team. C carries a system message type and must never
		// appear in the list.
		send(b, null, null, Message.MESSAGE_TYPE_USER_ANSWER_QUIZ, 1, "Q");
		send(b, a.getCode(), null, Message.MESSAGE_TYPE_SYSTEM_OWNER_FIRST_TO_ANSWER, 1, "C");
		// The wait gives P a later date than Q and C, which puts P first among the parents.
		Thread.sleep(1100); // dates are in seconds
		send(b, a.getCode(), null, Message.MESSAGE_TYPE_USER, 0, "P");
		// R is a's public congratulation with Q as parent. This receive both finds Q's code and
		// stores an update.
		send(a, b.getCode(), receive("Q").getCode(), Message.MESSAGE_TYPE_USER_CONGRATS, 1, "R");
		// Empties the local store, so whatever the list shows later can only come from the game
		// screen's own update.
		MessagesService.clearAll();

		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(43.60);
		l.setLongitude(-79.30);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix goes to the game screen through the shadow location manager. The loop below
		// advances the main looper in 200 ms steps until that screen has stored messages.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		TestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return MessagesService.getAll().size() > 0;
		});
		View alert = game.get().findViewById(R.id.lyt_new_message_alert);
		assertEquals(View.VISIBLE, alert.getVisibility());
		game.get().findViewById(R.id.img_message_list).performClick();
		Intent next = shadowOf(game.get()).getNextStartedActivity();
		// The game screen is paused and stopped, as when the list covers it, before the list is
		// created from the started intent.
		game.pause().stop();
		MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class, next).setup().get();

		// newest parent first, the (newer) reply right under its parent, the control message left out
		int p = row(list, tag + "P"), q = row(list, tag + "Q"), r = row(list, tag + "R");
		// P, sent after the one-second wait, is the newest parent, so it comes before Q. R is
		// newer than P, yet it sits at q + 1 because a reply follows its parent.
		assertTrue(p >= 0 && p < q);
		assertEquals(q + 1, r);
		assertEquals(-1, row(list, tag + "C"));
		// R was sent by a, the device's own team, so its row has no team picture and is aligned
		// right. The mask strips vertical bits from the layout's gravity.
		View own = view(list, r);
		assertNull(own.findViewById(R.id.img_message_team));
		assertEquals(Gravity.RIGHT, ((LinearLayout) own).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(tag + "P", ((TextView) view(list, p).findViewById(R.id.txt_message_content)).getText().toString());
		// Polled because the picture loads in the background; each poll builds a new row view.
		TestSupport.await(() -> { // b's picture from the team-assets URL replaces the group icon
			Drawable d = ((ImageView) view(list, q).findViewById(R.id.img_message_team)).getDrawable();
			return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.ic_group_white;
		});

		list.findViewById(R.id.image_notification_back).performClick();
		Intent back = shadowOf(list).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), back.getComponent().getClassName());
		// A new game screen is built from the back intent. Its alert being GONE shows that opening
		// the list cleared the new-message state.
		GameActivity again = Robolectric.buildActivity(GameActivity.class, back).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.lyt_new_message_alert).getVisibility());
	}

	@Test
	public void repliesGoToTheSenderWithTheirParentAndEachMessageIsAnsweredOnce() throws Exception {
		// Q is public to all and P is private to a. Both are stored by receive before the list is
		// built.
		send(b, null, null, Message.MESSAGE_TYPE_USER_ANSWER_QUIZ, 1, "Q");
		send(b, a.getCode(), null, Message.MESSAGE_TYPE_USER, 0, "P");
		Message quiz = receive("Q"), user = receive("P");

		MessageListActivity list = list();
		Dialog dialog = tap(list, "Q");
		// An empty text is refused with a toast, and the dialog stays open for another try.
		write(dialog, "");
		assertEquals(app.getString(R.string.msg_send_message_error_content), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		write(dialog, tag + "congrats");
		// A reply to a public quiz answer goes out as a public congratulation and returns to the
		// game screen.
		backToGame(list);
		Message congrats = receive("congrats");
		assertEquals(Message.MESSAGE_TYPE_USER_CONGRATS, congrats.getMessageType());
		assertEquals(1, congrats.getPublicMessage().intValue());

		list = list();
		// P is private, so the reply keeps message type USER and public 0.
		write(tap(list, "P"), tag + "private");
		backToGame(list);
		Message reply = receive("private");
		assertEquals(Message.MESSAGE_TYPE_USER, reply.getMessageType());
		assertEquals(0, reply.getPublicMessage().intValue());
		// Each pair is {reply, original}. The reply's parent is the original's code, it is
		// addressed to b (the original's sender), and it comes from a.
		for (Message[] sent : new Message[][] { { congrats, quiz }, { reply, user } }) {
			assertEquals(sent[1].getCode(), sent[0].getParentCode().intValue());
			assertEquals(b.getCode(), sent[0].getTeamCode());
			assertEquals(a.getCode(), sent[0].getFromCode());
		}

		// a tap on a row that may not be answered (answered now, or own) opens nothing
		list = list();
		// Taken before any tap, so assertSame proves that neither tap opened a dialog: Q already
		// has a reply, and "private" is a's own message.
		Dialog last = ShadowDialog.getLatestDialog();
		assertSame(last, tap(list, "Q"));
		assertSame(last, tap(list, "private"));
	}

	@Test
	public void failedReplyShowsCommonsTextAndClosingItAllowsAnotherTry() throws Exception {
		send(b, a.getCode(), null, Message.MESSAGE_TYPE_USER, 0, "P");
		receive("P");
		// Set after receive, so only the reply uses the unknown coupon.
		AppData.getInstance().setCoupon("NO-SUCH-COUPON"); // the server answers 404
		MessageListActivity list = list();
		write(tap(list, "P"), "hello");
		// The failure dialog appears once the background send returns, so the test polls until the
		// latest dialog has a txtMessage view.
		TestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(Commons.getStatusMessage(app, 404), dialogText(error));
		// A failed reply leaves the list open: no activity is started.
		assertNull(shadowOf(list).peekNextStartedActivity());
		error.findViewById(R.id.common_dialog_accept).performClick();
		// After the error is closed, P can still be answered: tapping it opens a new dialog with a
		// message field.
		assertTrue(tap(list, "P").findViewById(R.id.edt_message) != null);
	}

	@Test
	public void sendButtonPostsANewPrivateMessage() throws Exception {
		MessageListActivity list = list();
		// The send button opens an empty dialog that is not tied to any row.
		list.findViewById(R.id.img_send_message).performClick();
		write(ShadowDialog.getLatestDialog(), tag + "N");
		backToGame(list);
		Message sent = receive("N"); // stored as the game screen stores it
		// A new message is a private user message from a, with no parent.
		assertEquals(Message.MESSAGE_TYPE_USER, sent.getMessageType());
		assertEquals(0, sent.getPublicMessage().intValue());
		assertEquals(a.getCode(), sent.getFromCode());
		assertEquals(0, sent.getTeamCode() == null ? 0 : sent.getTeamCode().intValue()); // to no team (the stand-in says 0)
		assertNull(sent.getParentCode());
	}

	@Test
	public void disabledGameOnSendOpensLoginWithItsStatus() throws Exception {
		MessageListActivity list = list();
		// This changes the shared server's state, so the finally block turns game 1 back on even
		// when the send or the wait fails. control() throws first if another server holds the
		// port.
		TestSupport.control().setGameEnabled(1, false);
		try {
			list.findViewById(R.id.img_send_message).performClick();
			write(ShadowDialog.getLatestDialog(), "hello");
			// The rejected send ends on the login screen rather than on the game screen.
			TestSupport.await(() -> shadowOf(list).peekNextStartedActivity() != null);
		} finally {
			TestSupport.control().setGameEnabled(1, true);
		}
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(list.isFinishing());
		Robolectric.buildActivity(LoginActivity.class, next).setup();
		// The login screen shows its status dialog only after the main looper has been advanced by
		// 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(Commons.getStatusMessage(app, 556), dialogText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void backKeyAndHomeReturnToTheGame() throws Exception {
		MessageListActivity list = list();
		// Both the back key and the action bar's home item must start the game screen and finish
		// the list.
		list.onBackPressed();
		backToGame(list);
		list = list();
		list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		backToGame(list);
	}
}
