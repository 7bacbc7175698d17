package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import menusite.MenuSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuViewerTest {

	private HttpServer site;

	@Before
	public void startSite() throws IOException {
		site = MenuSite.start(80, Paths.get("stubs/menusite/data"));
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	/** Opens MenuViewer for the hall and runs the DatabaseUpdate it starts, as the platform would. */
	static MenuViewer visit(String hall) {
		MenuViewer viewer = Robolectric.buildActivity(MenuViewer.class,
				new Intent().putExtra("CURRENTDHALL", hall)).setup().get();
		Robolectric.buildIntentService(DatabaseUpdate.class,
				shadowOf(viewer).getNextStartedService()).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
		return viewer;
	}

	/** The tab's screen, started from its spec's intent as the tab host would. */
	static <T extends android.app.Activity> T tabScreen(MenuViewer viewer, Class<T> screen, String tag) {
		Intent intent = shadowOf(shadowOf(viewer.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Each group as "category: item, item". */
	static List<String> shown(ExpandableListAdapter adapter) {
		List<String> groups = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			String group = ((Map<?, ?>) adapter.getGroup(i)).get("KEY").toString().trim() + ":";
			for (int j = 0; j < adapter.getChildrenCount(i); j++)
				group += (j == 0 ? " " : ", ") + ((Map<?, ?>) adapter.getChild(i, j)).get("KEY").toString().trim();
			groups.add(group);
		}
		return groups;
	}

	@Test
	public void hallMenuBuildsAMealTabForEachMealWithItsCategoriesAndItems() {
		MenuViewer viewer = visit("Cowell/Stevenson");
		assertEquals("Cowell/Stevenson", ((Button) viewer.findViewById(R.id.diningHallName)).getText().toString());
		TabHost tabs = viewer.getTabHost();
		assertNotNull(shadowOf(tabs).getSpecByTag("Breakfast"));
		assertNull(shadowOf(tabs).getSpecByTag("Lunch"));
		assertNotNull(shadowOf(tabs).getSpecByTag("Dinner"));
		assertNull(shadowOf(tabs).getSpecByTag("NoMenus"));
		assertEquals("Breakfast", tabs.getCurrentTabTag());

		assertEquals(List.of("Cereal: Granola, Oatmeal", "Fruit: Banana"),
				shown(tabScreen(viewer, Breakfast.class, "Breakfast").getExpListAdapter()));
		assertEquals(List.of("Stir Fry: Vegetable Stir Fry, Fried Rice"),
				shown(tabScreen(viewer, Dinner.class, "Dinner").getExpListAdapter()));
	}

	@Test
	public void hallWithNoMenuGetsTheNoMenuTabAndHidesCollapseAndExpand() {
		MenuViewer viewer = visit("College 8/Oakes");
		TabHost.TabSpec noMenu = shadowOf(viewer.getTabHost()).getSpecByTag("NoMenus");
		assertEquals("No Menu", ((TextView) shadowOf(noMenu).getIndicatorAsView()).getText().toString());
		assertNull(shadowOf(viewer.getTabHost()).getSpecByTag("Breakfast"));
		tabScreen(viewer, NoMenu.class, "NoMenus");

		RoboMenu menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.collapse).isVisible());
		assertFalse(menu.findItem(R.id.expand).isVisible());
		assertTrue(menu.findItem(R.id.preferences).isVisible());
	}

	@Test
	public void unreachableSiteGoesBackToDiningHallsWithTheEgadsToast() {
		site.stop(0);
		MenuViewer viewer = visit("Porter/Kresge");
		assertTrue(viewer.isFinishing());
		Intent back = shadowOf(viewer).getNextStartedActivity();
		assertEquals(DiningHalls.class.getName(), back.getComponent().getClassName());

		Robolectric.buildActivity(DiningHalls.class, back).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Egads!"));
	}

	@Test
	public void secondVisitTheSameDayReadsTheStoredMenuWithoutFetching() {
		visit("Porter/Kresge");
		site.stop(0);
		MenuViewer viewer = visit("Porter/Kresge");
		assertFalse(viewer.isFinishing());
		assertEquals(List.of("Grill: Cheeseburger, French Fries"),
				shown(tabScreen(viewer, Lunch.class, "Lunch").getExpListAdapter()));
	}
}
