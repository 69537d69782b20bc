// Stand-in for the Baidu map SDK 1.x address component (search-server replacement): the street of a reverse-geocoded point.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String street;
}
