/*
 * Mutable holder for an image id or drawable, its name, brief text and a counter that starts as
 * null.
 */
package com.mycompany.mywowtv.model;

import android.graphics.drawable.Drawable;

public class Image {
    public int image;
    public String name;
    public String brief;
    public Drawable imageDrw;
    public Integer counter = null;
}
