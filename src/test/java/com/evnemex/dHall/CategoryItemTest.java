/*
 * Checks how a CategoryItem joins what setItem adds: with ", " between items in getAllItems, as an
 * empty string before any item, and in getCatAndItems after the category set between dashes, each
 * item between stars.
 */
package com.evnemex.dHall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CategoryItemTest {

	@Test
	public void joinsItsItemsPlainAndUnderItsCategory() {
		CategoryItem hot = new CategoryItem();
		assertEquals("", hot.getAllItems());
		hot.setCategory("Hot");
		hot.setItem("Eggs");
		assertEquals("Eggs", hot.getAllItems());
		hot.setItem("Toast");
		assertEquals("Eggs, Toast", hot.getAllItems());
		assertEquals("--Hot-- *Eggs*, *Toast*", hot.getCatAndItems());
	}
}
