// Stand-in for the SDK class com.pelnenor.graphics.Size (not in the first commit): a width and a height.
package com.pelnenor.graphics;

public class Size {
	public double width;
	public double height;
}
