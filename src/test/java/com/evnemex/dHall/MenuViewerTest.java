/*
 * Tests MenuViewer from opening a hall to showing it, with the local menu site behind it. Each
 * test opens the viewer, runs the DatabaseUpdate it starts and idles the main looper, then reads
 * the tab specs, builds tab screens from their intents and flattens their lists to "category:
 * item, item" strings. HostingTabHost stands in for the TabHost so that making a tab current
 * starts its screen, which the default-meal and start-expanded settings need. Other tests stop the
 * site or serve a page with no menu to cover the failure and no-menu paths.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MenuViewerTest.HostingTabHost.class)
public class MenuViewerTest {

	/**
	 * Robolectric's TabHost doing the two parts of a real one that MenuViewer's settings rest on:
	 * each tab's indicator sits in the TabWidget, and a tab made current starts its screen (once a
	 * tag) from its spec's intent.
	 */
	@Implements(TabHost.class)
	public static class HostingTabHost extends ShadowTabHost {
		/**
		 * Screens started so far, by tab tag, so each tab's screen is built once however often it
		 * becomes current.
		 */
		private final Map<String, Activity> screens = new HashMap<String, Activity>();

		@Implementation
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			// The base shadow leaves the indicator under another parent; it is moved into the
			// TabWidget so child counts and indexes there match the added tabs.
			View indicator = shadowOf(spec).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			getTabWidget().addView(indicator);
		}

		@Implementation
		@SuppressWarnings("unchecked")
		protected void setCurrentTab(int index) {
			// During setup the widget can be missing or hold fewer tabs than the index asks for;
			// such a call is dropped and no screen is started.
			if (getTabWidget() == null || index >= getTabWidget().getChildCount())
				return;
			super.setCurrentTab(index);
			// The screen class comes from the spec's intent, so whatever screen MenuViewer put in
			// the tab is what runs.
			Intent intent = shadowOf(getCurrentTabSpec()).getContentAsIntent();
			if (!screens.containsKey(getCurrentTabTag())) {
				try {
					Class<? extends Activity> screen = (Class<? extends Activity>)
							Class.forName(intent.getComponent().getClassName());
					screens.put(getCurrentTabTag(), Robolectric.buildActivity(screen, intent).setup().get());
				} catch (ClassNotFoundException e) {
					// A class the intent names but that can't be loaded fails the test.
					throw new AssertionError(e);
				}
			}
		}
	}

	@Rule
	public MenuSiteRule site = new MenuSiteRule();

	/** Opens MenuViewer for the hall and runs the DatabaseUpdate it starts, as the platform would. */
	static MenuViewer visit(String hall) {
		// Starting MenuViewer only queues the DatabaseUpdate; the service is then run by hand from
		// that queued intent.
		MenuViewer viewer = Robolectric.buildActivity(MenuViewer.class,
				new Intent().putExtra("CURRENTDHALL", hall)).setup().get();
		Robolectric.buildIntentService(DatabaseUpdate.class,
				shadowOf(viewer).getNextStartedService()).create().handleIntent();
		// Runs the result the service posted back, which is when the viewer builds its tabs or
		// leaves.
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	/** The tab's screen, started from its spec's intent as the tab host would. */
	static <T extends android.app.Activity> T tabScreen(MenuViewer viewer, Class<T> screen, String tag) {
		// Builds a new screen from the spec's intent, apart from those HostingTabHost keeps, so
		// every call reads the stored menu again.
		Intent intent = shadowOf(shadowOf(viewer.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Each group as "category: item, item". */
	static List<String> shown(ExpandableListAdapter adapter) {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// Group and child rows are maps whose text sits under "KEY"; a group with no children
			// comes out as "Name:".
			String group = ((Map<?, ?>) adapter.getGroup(i)).get("KEY").toString().trim() + ":";
			for (int j = 0; j < adapter.getChildrenCount(i); j++)
				group += (j == 0 ? " " : ", ") + ((Map<?, ?>) adapter.getChild(i, j)).get("KEY").toString().trim();
			groups.add(group);
		}
		return groups;
	}

	@Test
	public void hallMenuBuildsAMealTabForEachMealWithItsCategoriesAndItems() {
		// Cowell/Stevenson's data holds breakfast and dinner only, so there is no Lunch tab and no
		// NoMenus tab.
		MenuViewer viewer = visit("Cowell/Stevenson");
		assertEquals("Cowell/Stevenson", ((Button) viewer.findViewById(R.id.diningHallName)).getText().toString());
		TabHost tabs = viewer.getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("Breakfast"));
		assertNull(shadowOf(tabs).getSpecByTag("Lunch"));
		assertNotNull(shadowOf(tabs).getSpecByTag("Dinner"));
		assertNull(shadowOf(tabs).getSpecByTag("NoMenus"));
		// Breakfast is current because defaultMeal starts as Breakfast.
		assertEquals("Breakfast", tabs.getCurrentTabTag());

		assertEquals(List.of("Cereal: Granola, Oatmeal", "Fruit: Banana"),
				shown(tabScreen(viewer, Breakfast.class, "Breakfast").getExpListAdapter()));
		assertEquals(List.of("Stir Fry: Vegetable Stir Fry, Fried Rice"),
				shown(tabScreen(viewer, Dinner.class, "Dinner").getExpListAdapter()));
	}

	@Test
	public void hallWithNoMenuGetsTheNoMenuTabAndHidesCollapseAndExpand() throws Exception {
		// College 8/Oakes has no data file, so the site answers a page with no meal and the viewer
		// shows only the NoMenus tab.
		MenuViewer viewer = visit("College 8/Oakes");
		TabHost.TabSpec noMenu = shadowOf(viewer.getTabHost()).getSpecByTag("NoMenus");
		assertEquals("No Menu", ((TextView) shadowOf(noMenu).getIndicatorAsView()).getText().toString());
		assertNull(shadowOf(viewer.getTabHost()).getSpecByTag("Breakfast"));
		tabScreen(viewer, NoMenu.class, "NoMenus");

		// Collapse and expand are hidden with no menu, while preferences stays visible.
		RoboMenu menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.collapse).isVisible());
		assertFalse(menu.findItem(R.id.expand).isVisible());
		assertTrue(menu.findItem(R.id.preferences).isVisible());

		// A closed hall's page with no menu and no footer links at all.
		site.stop();
		// Takes over port 80 on the same host and answers every path, so the viewer still connects
		// but finds no meal and no footer links.
		HttpServer closed = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		closed.createContext("/", exchange -> {
			byte[] page = "<html><body>Closed today</body></html>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		closed.start();
		try {
			// College 9/10 has a menu on the normal site, so the NoMenus tab here comes only from
			// the closed page.
			assertNotNull(shadowOf(visit("College 9/10").getTabHost()).getSpecByTag("NoMenus"));
		} finally {
			closed.stop(0);
		}
	}

	@Test
	public void unreachableSiteGoesBackToDiningHallsWithTheEgadsToast() {
		// With nothing on port 80 the fetch fails, and the viewer finishes and goes back to
		// DiningHalls.
		site.stop();
		MenuViewer viewer = visit("Porter/Kresge");
		assertTrue(viewer.isFinishing());
		Intent back = shadowOf(viewer).getNextStartedActivity();
		assertEquals(DiningHalls.class.getName(), back.getComponent().getClassName());

		// The Egads toast is shown by the DiningHalls started from that intent, so it is built
		// before the toast is read.
		Robolectric.buildActivity(DiningHalls.class, back).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Egads!"));
	}

	@Test
	public void secondVisitTheSameDayReadsTheStoredMenuWithoutFetching() {
		// The first visit fetches and stores today's Porter/Kresge menu.
		visit("Porter/Kresge");
		site.stop();
		// The site is down, yet the viewer stays open and reads the stored rows, so no fetch was
		// needed.
		MenuViewer viewer = visit("Porter/Kresge");
		assertFalse(viewer.isFinishing());
		assertEquals(List.of("Grill: Cheeseburger, French Fries"),
				shown(tabScreen(viewer, Lunch.class, "Lunch").getExpListAdapter()));
	}

	@Test
	public void menuOptionsOpenSettingsAndHomeAndExpandOrCollapseEveryGroupOfTheCurrentTab() {
		MenuViewer viewer = visit("Porter/Kresge");
		// Breakfast is the current tab, so expand and collapse act on its list, which has at least
		// two groups.
		ExpandableListView list = tabScreen(viewer, Breakfast.class, "Breakfast").getExpListView();
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.expand));
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.collapse));
		// Collapse closes groups 0 and 1 that expand had just opened.
		assertFalse(list.isGroupExpanded(0) || list.isGroupExpanded(1));

		assertTrue(shadowOf(viewer).clickMenuItem(R.id.preferences));
		assertEquals(UserPreferences.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(viewer).clickMenuItem(R.id.home));
		assertEquals(DiningHalls.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsChangedInUserPreferencesAreWhatMenuViewerReads() {
		MenuViewer viewer = visit("Porter/Kresge");
		assertEquals("Breakfast", viewer.getTabHost().getCurrentTabTag());
		// startExpand starts checked, so the first group of Dinner's list starts expanded.
		assertTrue(new Dinner().getExpListView().isGroupExpanded(0));

		UserPreferences settings = Robolectric.buildActivity(UserPreferences.class).setup().get();
		CheckBoxPreference startExpand = (CheckBoxPreference) settings.findPreference("startExpand");
		ListPreference defaultMeal = (ListPreference) settings.findPreference("defaultMeal");
		assertTrue(startExpand.isChecked());
		assertEquals("Breakfast", defaultMeal.getValue());

		// Both setters write to the default shared preferences at once, as the next line's check
		// shows, so no save step is needed.
		startExpand.setChecked(false);
		defaultMeal.setValue("Dinner");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("startExpand", true));
		// A new visit reads the changed keys: the Dinner tab opens first and its first group
		// starts collapsed.
		viewer = visit("Porter/Kresge");
		assertEquals("Dinner", viewer.getTabHost().getCurrentTabTag());
		assertFalse(new Dinner().getExpListView().isGroupExpanded(0));
	}
}
