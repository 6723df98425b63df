/*
 * Layout params subclass that only forwards width and height to ViewGroup.LayoutParams.
 */
package unnamed;

import android.view.ViewGroup;

/**
* A layout parameters class.
* */
public class ViewLayoutParams extends ViewGroup.LayoutParams {

   public ViewLayoutParams(int width, int height) {
      super(width, height);
   }
}
