package com.ixtato.cntvweibo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
