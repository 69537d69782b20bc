/*
 * Empty abstract base type; only the station-name list parser extends it.
 */
package com.android.json;

public abstract class BaseParser {

}
