// Stand-in for the Baidu map SDK 1.x MKAddrInfo (search-server replacement): the address of a reverse-geocoded point.
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
