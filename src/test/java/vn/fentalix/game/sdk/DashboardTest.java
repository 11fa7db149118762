/*
 * Robolectric tests of the in-game dashboard, using the base class's server, login and wait
 * helpers. They open the dashboard by clicking the floating DashboardButton and walk its menu,
 * news and language lists. They check that a long press removes the button for the session. They
 * also check that a message published to a local MQTT broker sets the saved dashboard version to
 * -1, so the next dashboard reloads.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import vn.fentalix.game.sdk.adapter.CountryAdapter;
import vn.fentalix.game.sdk.adapter.ListNewApdapter;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

public class DashboardTest extends SdkTestBase {

	private static void choose(ListView list, int position) {
		// Builds the row view from the adapter and passes the position as both position and id,
		// which runs the list's item click listener as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private Dialog openDashboard() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Clicks every DashboardButton among the content view's children, then returns the dialog
		// that shown finds by its menu list id.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof DashboardButton)
				content.getChildAt(i).performClick();
		return shown(R.id.lvMenu);
	}

	private static boolean checked(ListView list, int position) {
		// Reads the language checkbox of a newly built row, so the result comes from the adapter's
		// data rather than from a row on screen.
		return ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.ckb_lang)).isChecked();
	}

	@Test
	public void dashboardShowsItsMenuOptionsNewsAndLanguages() throws Exception {
		login("dash@x.example");
		final Dialog dashboard = openDashboard();
		final ListView menu = (ListView) dashboard.findViewById(R.id.lvMenu);
		final ListView list = (ListView) dashboard.findViewById(R.id.lvContent);
		waitFor(() -> menu.getAdapter() != null);
		assertEquals(3, menu.getAdapter().getCount());
		View first = menu.getAdapter().getView(0, null, menu);
		assertEquals("Support", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.tvNotify)).getText().toString());
		assertEquals(View.GONE, menu.getAdapter().getView(1, null, menu).findViewById(R.id.tvNotify).getVisibility());
		// The version saved after this load is 1, so a later -1 can only mean a reload was
		// requested.
		assertEquals(1, Utils.getCurrDashboardVersion(activity));

		assertEquals(2, list.getAdapter().getCount());
		// Tapping the first content row starts an activity that opens its link.
		choose(list, 0);
		assertEquals("https://fanpage.gamesdk.example", shadowOf(activity).getNextStartedActivity().getDataString());

		choose(menu, 1);
		// The news adapter appears only after a wait, so it is set asynchronously.
		waitFor(() -> list.getAdapter() instanceof ListNewApdapter);
		assertEquals(2, list.getAdapter().getCount());

		choose(menu, 2);
		assertTrue(list.getAdapter() instanceof CountryAdapter);
		assertTrue(checked(list, 0));
		// Picking the second language must report vi-VN, reset the version and close the dashboard
		// in one tap.
		choose(list, 1);
		assertEquals("vi-VN", unity("OnChangeLanguageCallback"));
		assertEquals(-1, Utils.getCurrDashboardVersion(activity));
		assertFalse(dashboard.isShowing());

		// Reopening shows the second language checked and the first unchecked, so the choice was
		// kept.
		final Dialog again = openDashboard();
		final ListView menuVi = (ListView) again.findViewById(R.id.lvMenu);
		waitFor(() -> menuVi.getAdapter() != null);
		choose(menuVi, 2);
		ListView langs = (ListView) again.findViewById(R.id.lvContent);
		assertFalse(checked(langs, 0));
		assertTrue(checked(langs, 1));
	}

	@Test
	public void longPressClosesTheDashboardButtonUntilTheNextLogin() throws Exception {
		login("long@x.example");
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View button = null;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof DashboardButton)
				button = content.getChildAt(i);
		// After the long press the button has no parent, and a new showDashboard call adds none
		// because the close flag stays set.
		button.performLongClick();
		assertEquals(null, button.getParent());
		MobiSdkInter.showDashboard(activity);
		for (int i = 0; i < content.getChildCount(); i++)
			assertFalse(content.getChildAt(i) instanceof DashboardButton);
	}

	@Test
	public void mqttMessageMakesTheNextDashboardReload() throws Exception {
		int port;
		// Binds port 0 to get a free port from the system, then closes the socket so the broker
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(port));
		// The broker gets only a plain TCP listener on localhost that accepts anonymous clients,
		// with websocket, persistence, telemetry and epoll turned off.
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		config.setProperty("netty.epoll", "false");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(config));
		try {
			server.setAppInfo("mqtt_server", "tcp://127.0.0.1:" + port);
			// The MQTT address is set in the app info, so the app is restarted to load it.
			restart();
			// Starts from 5, so the later -1 can only come from the message.
			Utils.vSaveCurrDashboardVersion(activity, 5);
			MqttClient game = new MqttClient("tcp://127.0.0.1:" + port, "console", new MemoryPersistence());
			game.connect();
			// Published retained with QoS 1, so a subscriber that connects after the publish still
			// receives it.
			game.publish("1001", "dashboard".getBytes(), 1, true);
			game.disconnect();
			waitFor(() -> Utils.getCurrDashboardVersion(activity) == -1);
			// Disconnects the SDK before the broker stops in finally.
			MobiSdkInter.disconnectMqtt();
		} finally {
			broker.stopServer();
		}
	}
}
