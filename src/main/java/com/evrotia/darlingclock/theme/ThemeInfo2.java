/*
 * Plain holder of public mutable theme fields. Its natural ordering compares only timestamp, so
 * sorting puts larger timestamps first and ignores every other field.
 */
package com.evrotia.darlingclock.theme;

import java.util.List;

public class ThemeInfo2 implements  Comparable{
  
  public String name;
  public String path;
  public int versionCode;
  public String author;
  public String description;
  public List<String> tags;
  public List<String> screenshots;
  public String packageName;
  public String iconPath;
  public long timestamp;
  public int position;
  public float rating;
  public boolean selected;
  public long fileSize;
  public long lastModified;
  public int priority;
  
 

  @Override
  public int compareTo(Object info) {
     // Raw Comparable: the argument is cast, so any other type throws ClassCastException, and null
     // throws NullPointerException when its timestamp is read.
     return compareByTimestamp((ThemeInfo2) info);
   }

  /**
   * Sorts newest first. Equal timestamps compare as 0.
   */
  public int compareByTimestamp(ThemeInfo2 info) {
     // Example: with this.timestamp 200 and the other 100, Long.compare(100, 200) returns -1, so
     // this one sorts first.
     return Long.compare(info.timestamp, timestamp);
   }
  
}
