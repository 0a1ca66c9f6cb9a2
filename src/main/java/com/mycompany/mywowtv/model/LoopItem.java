/*
 * Mutable grid cell data: image address, label and the item's index in its source list.
 */
package com.mycompany.mywowtv.model;

public class LoopItem {
    public String img;
    public String name;
    public int pos;
}
