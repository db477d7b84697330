package com.cyraren.music.player;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
