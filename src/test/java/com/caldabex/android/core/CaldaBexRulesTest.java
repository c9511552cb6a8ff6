package com.caldabex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.caldabex.android.CaldaBex;
import com.caldabex.android.HostTestBase;
import com.caldabex.android.R;
import com.caldabex.android.data.IOLWinnerApps;
import com.caldabex.android.data.OLWinnerApps;
import com.caldabex.android.list.CaldaBexWinnerAppsAdapter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class CaldaBexRulesTest extends HostTestBase {

	private static int code(MParamSet reply) {
		for (MParam param : reply.getParam()) {
			if (param.getName().equals("result")) {
				return param.getCode();
			}
		}
		return -1;
	}

	private static CaldaBexConnector connector() {
		CaldaBexConnector connector = new CaldaBexConnector() {};
		connector.setAuthkey("rules-key");
		connector.setHeader(unique("d"), "device", "15", "1.0", null);
		return connector;
	}

	@Test
	public void emailAndNicknameChecks() {
		CaldaBexCore core = CaldaBexCore.create(RuntimeEnvironment.getApplication(), "rules-key", false);
		assertTrue(core.checkEmailValidation("player.one@example.com"));
		assertFalse(core.checkEmailValidation("player@"));
		assertFalse(core.checkEmailValidation("player one@example.com"));
		assertFalse(core.checkNicknameLength("a"));
		assertTrue(core.checkNicknameLength("ab"));
		assertTrue(core.checkNicknameLength("abcdefghijkl"));
		assertFalse(core.checkNicknameLength("abcdefghijklm"));
		assertTrue(core.checkNicknameValidation("Mina_07"));
		assertTrue(core.checkNicknameValidation("미나"));
		assertFalse(core.checkNicknameValidation("mi na"));
		assertFalse(core.checkNicknameValidation("mina!"));
	}

	@Test
	public void connectorEscapesItsEnvelopeAndReadsBothReplyForms() {
		CaldaBexConnector unset = new CaldaBexConnector() {};
		assertEquals(CommonMethod.INIT_ERROR, code(unset.invokeService(unset.requestEventAppList())));

		CaldaBexConnector connector = connector();
		String nick = unique("x") + "<&>'\"";
		MParamSet joined = connector.memberService(connector.memberJoin(unique("m") + "@example.com", "p&w", nick));
		assertEquals(10, code(joined));
		assertEquals(nick, joined.getParam()[joined.getParam().length - 1].getValue());

		MParamSet single = connector.invokeService(connector.requestEventWinnerList("999", "2"));
		assertEquals(1, single.getParam().length);
		assertEquals(1030, code(single));
	}

	@Test
	public void connectorFailuresHaveTheirOwnCodes() throws Exception {
		String real = System.getProperty("caldabex.server");
		HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		busy.createContext("/", exchange -> {
			byte[] page = "<html>busy</html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		busy.start();
		try {
			CaldaBexConnector connector = connector();
			System.setProperty("caldabex.server", "http://localhost:" + busy.getAddress().getPort());
			assertEquals(CommonMethod.PARSE_ERROR, code(connector.initService()));
			busy.stop(0);
			assertEquals(CommonMethod.CONNECT_ERROR, code(connector.initService()));
		} finally {
			System.setProperty("caldabex.server", real);
		}
	}

	@Test
	public void withoutInternetPermissionEachCallOnlyToasts() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
		Activity game = startHost();
		awaitToast(R.string.error_offline);
		assertNull(CaldaBexCore.getInstance());
		CaldaBex.create(game, "rules-key", true).showLounge();
		awaitToast(R.string.error_permission);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cancelledRequestDeliversNothing() {
		Activity tab = openLounge(acceptedHost()).getCurrentActivity();
		ListView content = tab.findViewById(R.id.list_content);
		click((ListView) tab.findViewById(R.id.list_menu), 1);
		tab.getParent().findViewById(R.id.btn_back).performClick();
		settle();
		assertNull(content.getAdapter());
	}

	@Test
	public void failedListRequestToasts() {
		Activity tab = openLounge(acceptedHost()).getCurrentActivity();
		String real = System.getProperty("caldabex.server");
		System.setProperty("caldabex.server", "http://localhost:1");
		try {
			click((ListView) tab.findViewById(R.id.list_menu), 1);
			awaitToast(R.string.error_failed_score);
		} finally {
			System.setProperty("caldabex.server", real);
		}
	}

	@Test
	public void recycledWinnerRowShowsOnlyItsOwnGrades() {
		Activity game = startHost();
		IOLWinnerApps three = new OLWinnerApps(2, "101", "Stroopen", ""), one = new OLWinnerApps(3, "102", "Tile Drop", "");
		three.setMode(2);
		three.setWinnerList(new String[] { "1st Mina", "2nd Joon", "3rd Ara" });
		one.setMode(2);
		one.setWinnerList(new String[] { "1st Sora", null });
		ListView list = new ListView(game);
		CaldaBexWinnerAppsAdapter adapter = new CaldaBexWinnerAppsAdapter(game, R.layout.list_order_apps, Arrays.asList(three, one));
		android.view.View row = adapter.getView(1, adapter.getView(0, null, list), list);
		assertEquals("1st Sora", text(row, R.id.grade1));
		assertEquals("", text(row, R.id.grade2));
		assertEquals("", text(row, R.id.grade3));
	}

	@Test
	public void imagesAreKeptPerUrlAndRecycledViewsStopWaiting() {
		CaldaBexImageManager images = CaldaBexImageManager.getInstance(RuntimeEnvironment.getApplication());
		ImageView recycled = new ImageView(RuntimeEnvironment.getApplication());
		ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
		String url = System.getProperty("caldabex.server") + "/img/flag/" + unique("f") + ".png";
		images.getImage(url, recycled);
		images.getImage(url, waiting);
		images.removeImageView(url, recycled);
		await(() -> waiting.getDrawable() != null);
		assertNull(recycled.getDrawable());

		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		images.getImage(url, again);
		Drawable shown = again.getDrawable();
		assertEquals(16, shown.getIntrinsicWidth());
	}
}
