/*
 * Stores a width-by-height grid of bytes that callers index as (x, y) but that is kept row-major
 * as cells[y][x], and prints the grid with two characters per cell.
 */
package unnamed;

import java.lang.reflect.Array;

public final class ByteGrid {
   public final int width;
   public final int height;
   public final byte[][] cells;

   public ByteGrid(int width, int height) {
      // Array.newInstance with (height, width) gives height rows of width bytes each, all starting
      // at 0.
      this.cells = (byte[][])Array.newInstance(Byte.TYPE, height, width);
      this.width = width;
      this.height = height;
   }

   @Override
   public final String toString() {
      int width = this.width;
      int height = this.height;
      StringBuilder builder = new StringBuilder(width * 2 * height + 2);

      for(int row = 0; row < height; ++row) {
         byte[] cellRow = this.cells[row];

         for(int column = 0; column < width; ++column) {
            int cell = cellRow[column];
            // Values 0 and 1 print as " 0" and " 1", and any other value prints as two spaces, so
            // each row is width*2 characters plus a newline.
            if (cell != 0) {
               if (cell != 1) {
                  builder.append("  ");
               } else {
                  builder.append(" 1");
               }
            } else {
               builder.append(" 0");
            }
         }

         builder.append('\n');
      }

      return builder.toString();
   }

   public final byte get(int x, int y) {
      return this.cells[y][x];
   }

   public final void set(int x, int y, int value) {
      // The cast keeps the low eight bits, so set(x, y, 257) stores 1.
      this.cells[y][x] = (byte)value;
   }

   public final void setFlag(int x, int y, boolean flag) {
      this.cells[y][x] = (byte)(flag ? 1 : 0);
   }
}
