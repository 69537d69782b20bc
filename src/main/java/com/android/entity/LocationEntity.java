/*
 * Holds a position as two ints; SearchPlanActivity treats 0,0 as "no saved location".
 */
package com.android.entity;

/**
 * 位置，经纬度乘以1E6
 */
public class LocationEntity {

	public int lat;
	public int lng;
}
