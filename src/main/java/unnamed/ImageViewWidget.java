/*
 * Widget of type "imageview" that accepts an "icon" property which the base rejection check would
 * otherwise handle.
 */
package unnamed;

public class ImageViewWidget extends Widget {

    public ImageViewWidget(String name) {
        super("imageview", name);
    }

    @Override
    protected void rejectProperty(String key) {
        if( "icon".equals(key) ) return;
        super.rejectProperty(key);
    }
}
