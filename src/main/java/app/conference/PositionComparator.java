/*
 * Orders MenuItem2 objects by ascending position through one shared instance; for example,
 * positions 3 and 5 compare as -1. A null on either side counts as equal, and any argument that is
 * not a MenuItem2 fails the cast.
 */
package app.conference;

import java.util.Comparator;

import app.model.MenuItem2;

public final class PositionComparator implements Comparator {
 public static final PositionComparator INSTANCE = new PositionComparator();

 @Override
 public final int compare(Object first, Object second) {
  MenuItem2 firstItem = (MenuItem2)first;
  MenuItem2 secondItem = (MenuItem2)second;
  int result;
  if (firstItem != null && secondItem != null) {
   int firstPosition = firstItem.position;
   result = secondItem.position;
   if (firstPosition > result) {
    result = 1;
   } else if (firstPosition < result) {
    result = -1;
   } else {
    result = 0;
   }
  } else {
   result = 0;
  }

  return result;
 }
}
