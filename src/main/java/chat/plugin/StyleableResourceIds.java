/*
 * Stores six arrays of integer ids together with small integer constants, all assigned in one
 * static initializer. The index constants are plain positions that fall within the lengths of the
 * arrays they sit beside in the declarations.
 */
package chat.plugin;

public final class StyleableResourceIds {
   public static final int[] firstIdArray;
   public static final int firstFlag;
   public static final int secondFlag;
   public static final int indexB0;
   public static final int indexC1;
   public static final int indexD2;
   public static final int indexE3;
   public static final int indexF4;
   public static final int indexG5;
   public static final int[] secondIdArray;
   public static final int indexI0;
   public static final int[] thirdIdArray;
   public static final int indexK0;
   public static final int indexL2;
   public static final int indexM3;
   public static final int[] fourthIdArray;
   public static final int indexO0;
   public static final int indexP1;
   public static final int indexQ2;
   public static final int indexR3;
   public static final int[] fifthIdArray;
   public static final int indexT0;
   public static final int indexU1;
   public static final int indexV2;
   public static final int indexW3;
   public static final int indexX4;
   public static final int indexY5;
   public static final int indexZ6;
   public static final int seventhValue;
   public static final int eighthValue;
   public static final int[] sixthIdArray;

   static {
      // Constants are assigned before the arrays, but all in one initializer, so every value is
      // set before outside code can read the class.
      seventhValue = 7;
      eighthValue = 8;
      firstFlag = 0;
      secondFlag = 1;
      indexB0 = 0;
      indexC1 = 1;
      indexD2 = 2;
      indexE3 = 3;
      indexF4 = 4;
      indexG5 = 5;
      indexI0 = 0;
      indexK0 = 0;
      indexL2 = 2;
      indexM3 = 3;
      indexO0 = 0;
      indexP1 = 1;
      indexQ2 = 2;
      indexR3 = 3;
      indexT0 = 0;
      indexU1 = 1;
      indexV2 = 2;
      indexW3 = 3;
      indexX4 = 4;
      indexY5 = 5;
      indexZ6 = 6;
      // Six entries, so the values 0 through 5 held in indexB0 to indexG5 each select a valid
      // slot.
      firstIdArray = new int[]{2130903096, 2130903097, 2130903098, 2130903099, 2130903100, 2130903101};
      // Single entry; only index 0, as held by indexI0, is in range.
      secondIdArray = new int[]{2130903252};
      // Four entries; indexK0, indexL2 and indexM3 give 0, 2 and 3, leaving slot 1 without a named
      // constant.
      thirdIdArray = new int[]{2130903243, 2130903244, 2130903245, 2130903246};
      fourthIdArray = new int[]{2130903330, 2130903331, 2130903332, 2130903333};
      // Nine entries, valid indices 0 to 8; indexT0 through indexZ6 cover 0 to 6.
      fifthIdArray = new int[]{2130903167, 2130903168, 2130903169, 2130903170, 2130903171, 2130903172, 2130903173, 2130903174,
            2130903175};
      // Two entries, so only indices 0 and 1 are valid.
      sixthIdArray = new int[]{2130903196, 2130903197};
   }
}
