/*
 * A plain width and height pair, filled in by its constructor.
 */
package com.qualerex.cloudroomvideosdk.model;

/**
 * 尺寸
 */
public class Size {
	public int width;					//宽
	public int height;					//高

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
