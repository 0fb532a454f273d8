/*
 * Abstract base holding a theme's public data fields; getFirstImage returns the first entry of
 * images, or null when that list is null or empty.
 */
package com.evrotia.darlingclock.theme;

import java.util.ArrayList;
import java.util.List;

public abstract class ThemeInfo {

  public List<String> images = new ArrayList<>();
  public List<String> previews = new ArrayList<>();
  public String path;
  public String title;
  public String description;
  public String author;
  public int count;

  public int type;
  public boolean downloaded;


  public int id;

  public String getFirstImage() {
    return images != null && images.size() > 0 ? images.get(0) : null;
  }

  public List<String> getImages() {
    return images;
  }




}
