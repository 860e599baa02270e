/*
 * Holds per-item state: indices, a mode, alpha, a pressed flag, two 9-float matrices and a
 * growable list of EquationRow listeners without duplicates. Listeners can be added or removed,
 * are notified in one pass that also empties the list, and are cleared by reset.
 */
package unnamed;

import java.util.Arrays;

public final class WidgetState {
   public boolean dirty;
   public float alpha;
   public int type;
   public int lastIndex = -1;
   public int selectedIndex = -1;
   public int mode = 0;
   public boolean pressed = false;
   public final float[] matrix = new float[9];
   public final float[] savedMatrix = new float[9];
   public EquationRow[] listeners;
   public int listenerCount;
   public int flags;

   public WidgetState(int type) {
      // Starts with room for 16 listeners; the array doubles when full, so adding a 17th grows it
      // to 32.
      this.listeners = new EquationRow[16];
      this.listenerCount = 0;
      this.flags = 0;
      this.type = type;
   }

   public final void addListener(EquationRow row) {
      int index = 0;

      while(true) {
         int count = this.listenerCount;
         if (index >= count) {
            EquationRow[] rows = this.listeners;
            if (count >= rows.length) {
               this.listeners = Arrays.copyOf(rows, rows.length * 2);
            }

            rows = this.listeners;
            count = this.listenerCount;
            rows[count] = row;
            this.listenerCount = count + 1;
            break;
         }

         // Listeners are compared by identity, so adding the same row twice keeps a single entry.
         if (this.listeners[index] == row) {
            break;
         }

         ++index;
      }

   }

   public final void removeListener(EquationRow row) {
      int count = this.listenerCount;

      for(int index = 0; index < count; ++index) {
         if (this.listeners[index] == row) {
            // Shifts later entries left to keep their order; the old last slot keeps its reference
            // until it is overwritten.
            while(index < count - 1) {
               EquationRow[] rows = this.listeners;
               rows[index] = rows[index + 1];
               ++index;
            }

            --this.listenerCount;
            break;
         }
      }

   }

   public final void reset() {
      this.type = 5;
      this.mode = 0;
      this.lastIndex = -1;
      this.selectedIndex = -1;
      this.alpha = 0.0F;
      this.pressed = false;
      int count = this.listenerCount;

      // Nulls the used slots so they no longer hold the rows; the array keeps its current size.
      for(int index = 0; index < count; ++index) {
         this.listeners[index] = null;
      }

      this.listenerCount = 0;
      this.flags = 0;
      this.dirty = false;
      Arrays.fill(this.savedMatrix, 0.0F);
   }

   public final void notifyListeners(EquationRow row) {
      int count = this.listenerCount;

      for(int index = 0; index < count; ++index) {
         this.listeners[index].applyRow(row, false);
      }

      // Only the count is reset here; the slots still hold their rows until a later add overwrites
      // them.
      this.listenerCount = 0;
   }

   @Override
   public final String toString() {
      return "" + this.lastIndex;
   }
}
