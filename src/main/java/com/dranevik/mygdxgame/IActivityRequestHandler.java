/*
 * Declares a single callback, showAds, that takes one int argument.
 */
package com.dranevik.mygdxgame;

public interface IActivityRequestHandler {
	public void showAds (int x);
}
