/**
 * Keeps a static array of ids in ascending order of a numeric key read from ItemTable unit rows.
 * Ids 100 to 199 map to a unit row through BetTable, and all other ids use row 0. insertSorted
 * puts a new id ahead of the first entry whose key is not smaller. moveItem bubbles one id toward
 * the front or back past neighbours that compare out of order. The ids array must have room beyond
 * count.
 */
public final class OrderedList
{
  public static int count;
  public static int[] ids;
  
  private static int sortKey(int itemId)
  {
    short i = 0;
    if (itemId == 1) {
      i = 0;
    }
    if ((itemId >= 100) && (itemId < 200)) {
      i = BetTable.rows[(itemId - 100)][0];
    }
    // Fields 2, 1, 4 and 3 of the row are weighted by 1000000, 10000, 100 and 1, so field 2
    // dominates.
    return ItemTable.units[i][2] * 1000000 + ItemTable.units[i][4] * 100 + ItemTable.units[i][1] * 10000 + ItemTable.units[i][3];
  }
  
  public static void insertSorted(int id)
  {
    int id_key = sortKey(id);
    
    int key = 0; for (int i = 0; i < count; i++) {
      if (sortKey(ids[i]) < id_key)
      {
        key = i + 1;
      }
      else
      {
        // Setting i to count ends the scan at the first key that is not smaller.
        key = i;i = count;
      }
    }
    count += 1;
    for (int i = count - 1; i > key; i--) {
      ids[i] = ids[(i - 1)];
    }
    ids[key] = id;
  }
  
  public static void moveItem(int itemId, boolean direction)
  {
    // If itemId is absent, index stays 0; if it appears more than once, the last match wins.
    int index = 0; for (int i = 0; i < count; i++) {
      if (ids[i] == itemId) {
        index = i;
      }
    }
    int key = sortKey(itemId);
    if ((direction) && (index > 0))
    {
      for (int i = index; i > 0; i--)
      {
        if (key >= sortKey(ids[(i - 1)])) {
          break;
        }
        int temp = ids[i];
        ids[i] = ids[(i - 1)];
        ids[(i - 1)] = temp;
      }
    }
    else if ((!direction) && (index < count - 1)) {
      for (int i = index; i < count - 1; i++)
      {
        if (key <= sortKey(ids[(i + 1)])) {
          break;
        }
        int temp = ids[i];
        ids[i] = ids[(i + 1)];
        ids[(i + 1)] = temp;
      }
    }
  }
}
