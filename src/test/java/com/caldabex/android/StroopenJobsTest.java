package com.caldabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caldabex.android.core.CaldaBexCore;
import com.caldabex.android.core.G;
import com.caldabex.android.data.IOLScore;
import com.caldabex.android.list.CaldaBexScoreAdapter;
import com.melrivio.stroopen.StroopenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job, through the example game as its player uses it.
 */
public class StroopenJobsTest extends HostTestBase {

	@Test
	public void firstStartOpensTheConsentScreen() {
		startHost();
		CaldaBexWelcomeActivity welcome = opened(CaldaBexWelcomeActivity.class);
		assertEquals(0, ((ViewFlipper) welcome.findViewById(R.id.viewFlipper)).getDisplayedChild());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.btn_notnow).getVisibility());

		// Closed while the accepted consent still initializes: the answer finds no screen to fill.
		welcome.findViewById(R.id.btn_start_join).performClick();
		welcome.finish();
		shown.pause().stop().destroy();
		await(() -> CaldaBexCore.getInstance().getInitializeStatus() == 13);
		settle();
	}

	@Test
	public void notNowIsRememberedAndAskedNoMore() {
		startHost();
		CaldaBexWelcomeActivity welcome = opened(CaldaBexWelcomeActivity.class);
		welcome.findViewById(R.id.btn_notnow).performClick();
		assertTrue(welcome.isFinishing());
		assertEquals(2, prefs().getInt("user_interaction", 0));

		host.destroy();
		startHost();
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(10, CaldaBexCore.getInstance().getInitializeStatus());
	}

	@Test
	public void acceptingInitializesThenShowsNoticeJoinAndTermsPages() {
		CaldaBexWelcomeActivity welcome = joinPage();
		assertEquals(1, prefs().getInt("user_interaction", 0));
		assertTrue(CaldaBexCore.getInstance().getNickname().startsWith("Guest"));

		welcome.findViewById(R.id.btn_terms).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(G.info.getTermsURL(), page.getDataString());
		welcome.findViewById(R.id.btn_policy).performClick();
		page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(G.info.getPolicyURL(), page.getDataString());
	}

	@Test
	public void joinChecksTheFormThenMakesTheAccount() {
		CaldaBexWelcomeActivity welcome = joinPage();
		String email = unique("m") + "@example.com", nick = unique("n");
		join(welcome, "not-an-email", nick);
		awaitToast(R.string.error_email_invalid);
		join(welcome, email, "n");
		awaitToast(R.string.error_nick_length);
		join(welcome, email, "bad nick!");
		awaitToast(R.string.error_nick_invalid);
		join(welcome, email, nick);
		awaitToast(R.string.welcome_message_user, nick);
		assertTrue(welcome.isFinishing());
		assertEquals(email, CaldaBexCore.getInstance().getEmail());

		reinstall();
		welcome = joinPage();
		join(welcome, email, unique("n"));
		awaitToast(R.string.error_join_email_exists);
		join(welcome, unique("m") + "@example.com", nick);
		awaitToast(R.string.error_join_nick_exists);
		welcome.findViewById(R.id.btn_join_skip).performClick();
		assertTrue(welcome.isFinishing());
		awaitToast(R.string.welcome_message);
	}

	@Test
	public void laterStartsWelcomeTheGuestOrTheMember() {
		acceptedHost();
		awaitToast(R.string.welcome_message);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		reinstall();
		String nick = unique("n");
		join(joinPage(), unique("m") + "@example.com", nick);
		awaitToast(R.string.welcome_message_user, nick);
		host.destroy();
		startHost();
		awaitToast(R.string.welcome_message_user, nick);
	}

	@Test
	public void updateScoreToastsSentFailedAndKeepsQuietOnNoNewBest() {
		StroopenActivity game = startHost();
		sendScore(game, 500);
		awaitToast(R.string.error_failed_update_score);

		host.destroy();
		game = acceptedHost();
		sendScore(game, 500);
		awaitToast(R.string.msg_update_score);
		ShadowToast.reset();
		sendScore(game, 400);
		settle();
		assertNull(toast());
	}

	@Test
	public void showLoungeInitializesFirstThenOpensTheThreeTabs() {
		// Declined before: the lounge asks again, and opens once the player has accepted.
		prefs().edit().putInt("user_interaction", 2).commit();
		StroopenActivity game = startHost();
		((ViewGroup) game.findViewById(R.id.text).getParent()).getChildAt(3).performClick();
		acceptAndReadNotice(opened(CaldaBexWelcomeActivity.class)).findViewById(R.id.btn_join_skip).performClick();
		CaldaBexLoungeActivity lounge = opened(CaldaBexLoungeActivity.class);
		assertEquals(3, lounge.getTabHost().getTabWidget().getTabCount());
		assertTrue(lounge.getCurrentActivity() instanceof CaldaBexScoreTabActivity);
		assertEquals(View.INVISIBLE, lounge.findViewById(R.id.tab_score).getVisibility());

		lounge.findViewById(R.id.tab_account).performClick();
		assertTrue(lounge.getCurrentActivity() instanceof CaldaBexAccountTabActivity);
		assertEquals(View.VISIBLE, lounge.findViewById(R.id.tab_score).getVisibility());
	}

	@Test
	public void scoreTabShowsTheBoardAndTheEventRanking() {
		StroopenActivity game = acceptedHost();
		String nick = CaldaBexCore.getInstance().getNickname();
		long best = System.currentTimeMillis() / 1000;
		sendScore(game, best);
		awaitToast(R.string.msg_update_score);
		android.app.Activity tab = openLounge(game).getCurrentActivity();

		ListView board = showMenu(tab, 1);
		ListAdapter rows = board.getAdapter();
		int mine = -1;
		for (int i = 0; i < rows.getCount(); i++) {
			IOLScore score = (IOLScore) rows.getItem(i);
			assertEquals(i + 1, score.getRank());
			if (i > 0) assertTrue(((IOLScore) rows.getItem(i - 1)).getScore() >= score.getScore());
			if (score.getNick().equals(nick)) mine = i;
		}
		View row = row(board, mine);
		assertEquals(String.format("%,d", best), text(row, R.id.score));
		ImageView flag = row.findViewById(R.id.flag);
		await(() -> flag.getDrawable().getIntrinsicWidth() == 16);

		tab.getParent().findViewById(R.id.btn_back).performClick();
		ListView ranking = showMenu(tab, 0);
		assertTrue(ranking.getAdapter().getCount() > 0);

		// Left while the board loads: it is asked again on return.
		tab.getParent().findViewById(R.id.btn_back).performClick();
		click((ListView) tab.findViewById(R.id.list_menu), 1);
		leaveAndReturn();
		await(() -> board.getVisibility() == View.VISIBLE);
	}

	@Test
	public void eventTabShowsRankingAppsAndPastWinners() {
		CaldaBexLoungeActivity lounge = openLounge(acceptedHost());
		lounge.findViewById(R.id.tab_event).performClick();
		android.app.Activity tab = lounge.getCurrentActivity();
		View back = lounge.findViewById(R.id.btn_back);
		assertEquals(3, ((ListView) tab.findViewById(R.id.list_menu)).getCount());
		assertTrue(showMenu(tab, 0).getAdapter() instanceof CaldaBexScoreAdapter);
		back.performClick();

		ListView apps = showMenu(tab, 1);
		assertEquals("Stroopen", text(row(apps, 0), R.id.title));
		await(() -> ((ImageView) row(apps, 1).findViewById(R.id.icon)).getDrawable() != null);
		back.performClick();

		ListView winners = showMenu(tab, 2);
		assertEquals(5, winners.getCount());
		assertEquals("Event #2", ((TextView) row(winners, 0)).getText().toString());
		assertFalse(winners.getAdapter().isEnabled(2));
		assertEquals("Tile Drop", text(row(winners, 4), R.id.title));
		click(winners, 4);
		await(() -> row(winners, 4).findViewById(R.id.layout_grade).getVisibility() == View.VISIBLE);
		assertEquals("1st Sora", text(row(winners, 4), R.id.grade1));
		click(winners, 4);
		assertEquals(View.GONE, row(winners, 4).findViewById(R.id.layout_grade).getVisibility());

		// The apps list after the winners list: a tap on an app row is no winner row.
		back.performClick();
		click(showMenu(tab, 1), 0);

		// Left while a list or a winner's grades load: each is asked again on return.
		back.performClick();
		click((ListView) tab.findViewById(R.id.list_menu), 2);
		leaveAndReturn();
		await(() -> winners.getVisibility() == View.VISIBLE);
		click(winners, 3);
		leaveAndReturn();
		await(() -> row(winners, 3).findViewById(R.id.layout_grade).getVisibility() == View.VISIBLE);

		// Back while grades load: the winners list shown again still opens its rows.
		click(winners, 4);
		back.performClick();
		settle();
		click(showMenu(tab, 2), 4);
		await(() -> row(winners, 4).findViewById(R.id.layout_grade).getVisibility() == View.VISIBLE);
	}

	@Test
	public void accountTabChangesTheNickname() {
		acceptedHost();
		String taken = CaldaBexCore.getInstance().getNickname();
		reinstall();
		String email = unique("m") + "@example.com", nick = unique("n");
		join(joinPage(), email, nick);
		awaitToast(R.string.welcome_message_user, nick);
		CaldaBexLoungeActivity lounge = openLounge(host.get());
		lounge.findViewById(R.id.tab_account).performClick();
		android.app.Activity tab = lounge.getCurrentActivity();
		EditText field = tab.findViewById(R.id.edt_nick);
		View edit = tab.findViewById(R.id.btn_edit);
		assertEquals(email, text(tab.getWindow().getDecorView(), R.id.edt_email));
		assertEquals(View.GONE, tab.findViewById(R.id.btn_join).getVisibility());

		edit.performClick();
		assertTrue(field.isEnabled());
		edit.performClick();
		assertFalse(field.isEnabled());
		edit.performClick();
		field.setText("");
		edit.performClick();
		assertEquals(nick, field.getText().toString());
		edit.performClick();
		field.setText("bad nick!");
		edit.performClick();
		awaitToast(R.string.error_nick_invalid);
		field.setText(taken);
		edit.performClick();
		awaitToast(R.string.error_join_nick_exists);
		assertTrue(field.isEnabled());
		String renamed = unique("r");
		field.setText(renamed);
		edit.performClick();
		awaitToast(R.string.success_modify_nickname);
		assertFalse(field.isEnabled());
		assertEquals(renamed, CaldaBexCore.getInstance().getNickname());

		// Left while the change is sent: it is sent again on return.
		edit.performClick();
		String again = unique("r");
		field.setText(again);
		edit.performClick();
		leaveAndReturn();
		await(() -> edit.getVisibility() == View.VISIBLE);
		assertEquals(again, CaldaBexCore.getInstance().getNickname());
	}

	@Test
	public void accountTabJoinButtonOpensTheJoinPage() {
		CaldaBexLoungeActivity lounge = openLounge(acceptedHost());
		lounge.findViewById(R.id.tab_account).performClick();
		android.app.Activity tab = lounge.getCurrentActivity();
		assertEquals(View.GONE, tab.findViewById(R.id.btn_edit).getVisibility());
		tab.findViewById(R.id.btn_join).performClick();
		CaldaBexWelcomeActivity welcome = opened(CaldaBexWelcomeActivity.class);
		assertEquals(1, ((ViewFlipper) welcome.findViewById(R.id.viewFlipper)).getChildCount());
		assertTrue(welcome.findViewById(R.id.edt_email).isShown());
	}

	@Test
	public void destroyReleasesTheInstance() {
		startHost();
		host.destroy();
		assertNull(CaldaBex.getInstance());
		assertNull(CaldaBexCore.getInstance());
	}
}
