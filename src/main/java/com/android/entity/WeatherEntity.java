/*
 * Holds a weather description and the high, low and current temperatures as strings.
 */
package com.android.entity;

/**
 * 天气
 */
public class WeatherEntity {

	public String weather;
	public String highTemp;
	public String lowTemp;
	public String currentTemp;
}
