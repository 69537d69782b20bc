package com.android.shenyangbus;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
