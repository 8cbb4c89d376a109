/*
 * Declares one abstract hook, generateFaceString, which subclasses implement to act on a search
 * string.
 */
package com.ixtato.cntvweibo.viewinterface;

public abstract class EmotionViewInterface {

	public abstract void generateFaceString(String search);
	
}
