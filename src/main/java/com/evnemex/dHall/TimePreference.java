package com.evnemex.dHall;

/******************************************************************************
Purpose: 		The time of day at which the daily database update runs
*****************************************************************************/
public class TimePreference {

	// 06:00
	public static final int defaultHour = 6;
	public static final int defaultMinute = 0;
}
