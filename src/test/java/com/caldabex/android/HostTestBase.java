package com.caldabex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import caldabex.standin.CaldaBexServer;

import com.caldabex.android.core.CaldaBexCore;

import com.melrivio.stroopen.StroopenActivity;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game against the server stand-in: the one named by -Dcaldabex.server, else
 * one started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.ParentActivity.class, TabShadows.Group.class, TabShadows.Tabs.class,
		TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Sandbox.class })
public abstract class HostTestBase {
	protected ActivityController<StroopenActivity> host;
	/** The activity that opened() created last, as the system runs it. */
	protected static ActivityController<? extends Activity> shown;

	@Before
	public void server() throws Exception {
		// Android grants a permission of this kind at install, as the manifest asks; Robolectric doesn't.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		if (System.getProperty("caldabex.server") == null) {
			int port = CaldaBexServer.start(0).getAddress().getPort();
			System.setProperty("caldabex.server", "http://localhost:" + port);
		}
	}

	@After
	public void release() {
		CaldaBex.destroy();
		CaldaBexCore.destroy();
	}

	/** Letters and digits that no other run of a test has used, 10 characters. */
	protected static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime() % 2176782336L, 36);
	}

	protected StroopenActivity startHost() {
		host = Robolectric.buildActivity(StroopenActivity.class).setup();
		return host.get();
	}

	/** The app is removed and installed again: a new device id, nothing accepted yet. */
	protected void reinstall() {
		host.destroy();
		prefs().edit().clear().commit();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("caldabex", 0);
	}

	/** Runs the UI thread's tasks until done holds, for at most ten seconds. */
	protected static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Runs the UI thread's tasks for half a second, for what must not happen. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
	}

	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return (toast == null) ? null : ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
	}

	protected static void awaitToast(int resId, Object... args) {
		String text = RuntimeEnvironment.getApplication().getString(resId, args);
		await(() -> text.equals(toast()));
	}

	/** The activity that the SDK started next, created as the system would. */
	protected static <T extends Activity> T opened(Class<T> type) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
		shown = controller;
		return controller.get();
	}

	/** The player leaves that activity for another app and comes back to it. */
	protected static void leaveAndReturn() {
		shown.pause().stop();
		shown.restart().resume();
	}

	/** Starts the game on a new device, accepts, and reads the notice: the join page shows. */
	protected CaldaBexWelcomeActivity joinPage() {
		startHost();
		return acceptAndReadNotice(opened(CaldaBexWelcomeActivity.class));
	}

	protected static CaldaBexWelcomeActivity acceptAndReadNotice(CaldaBexWelcomeActivity welcome) {
		welcome.findViewById(R.id.btn_start_join).performClick();
		ViewFlipper flipper = welcome.findViewById(R.id.viewFlipper);
		await(() -> flipper.getDisplayedChild() == 1);
		welcome.findViewById(R.id.btn_ok).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		return welcome;
	}

	protected static void join(Activity welcome, String email, String nick) {
		((EditText) welcome.findViewById(R.id.edt_email)).setText(email);
		((EditText) welcome.findViewById(R.id.edt_password)).setText("secret");
		((EditText) welcome.findViewById(R.id.edt_nick)).setText(nick);
		welcome.findViewById(R.id.btn_join_confirm).performClick();
	}

	/** The list laid out, with the row view at position. */
	protected static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	protected StroopenActivity acceptedHost() {
		prefs().edit().putInt("user_interaction", 1).commit();
		StroopenActivity game = startHost();
		await(() -> CaldaBexCore.getInstance().getInitializeStatus() == 13);
		return game;
	}

	protected static void sendScore(StroopenActivity game, long score) {
		EditText text = game.findViewById(R.id.text);
		text.setText(Long.toString(score));
		((ViewGroup) text.getParent()).getChildAt(2).performClick();
	}

	protected static CaldaBexLoungeActivity openLounge(StroopenActivity game) {
		((ViewGroup) game.findViewById(R.id.text).getParent()).getChildAt(3).performClick();
		return opened(CaldaBexLoungeActivity.class);
	}

	protected static ListView showMenu(Activity tab, int position) {
		ListView content = tab.findViewById(R.id.list_content);
		click((ListView) tab.findViewById(R.id.list_menu), position);
		await(() -> content.getVisibility() == View.VISIBLE);
		return content;
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
