package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import menusite.MenuSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

	private HttpServer site;

	@Before
	public void startSite() throws IOException {
		site = MenuSite.start(80, Paths.get("stubs/menusite/data"));
	}

	@After
	public void stopSite() {
		site.stop(0);
	}

	/** The hall's stored rows as "meal/category/item". */
	static List<String> rows(String hall) {
		DiningHallsDbAdapter db = new DiningHallsDbAdapter(RuntimeEnvironment.getApplication()).open();
		List<String> rows = new ArrayList<String>();
		Cursor cursor = db.getDHallRows(hall);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
			rows.add(cursor.getString(2) + "/" + cursor.getString(3).trim() + "/" + cursor.getString(4).trim());
		cursor.close();
		db.close();
		return rows;
	}

	@Test
	public void parserFilesLooseItemsUnderGeneralSkipsNutritiveAnalysisAndRestartsCategoriesAtEachMeal() {
		Robolectric.buildIntentService(DatabaseUpdate.class, new Intent()
				.putExtra("currentDHall", "Crown/Merill")
				.putExtra("receiverTag", new ResultReceiver(null))).create().handleIntent();
		assertEquals(List.of("Lunch/General/Tomato Soup", "Lunch/Deli/Turkey Sandwich",
				"Dinner/General/Garden Salad", "Dinner/Pizza/Cheese Pizza"), rows("Crown/Merill"));
	}
}
