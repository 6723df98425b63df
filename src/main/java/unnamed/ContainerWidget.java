/*
 * Holds child widgets in an observable list and keeps them in step with the container. addChild
 * sets the child's parent, copies the container's gap to it and subscribes the container to the
 * child's owner, so a later "destroyed" event with any value other than false removes the child
 * and ends the subscription. Setting "gap" on the container first pushes the value to every
 * current child, then stores it on the container.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class ContainerWidget<CHILD extends Widget> extends Widget implements StrongPropertyListener{

    @JsonIgnore
    final ObservableList<CHILD> childWidgets = new ObservableList<CHILD>("widgets", new ExtendedList(), owner);

    public ContainerWidget(String type, String name) {
        super(type, name);
    }

    @JsonIgnore
    public List<CHILD> getChildren() {
        checkNotDestroyed();
        return childWidgets.getItems();
    }

    @JsonIgnore
    public void addChild(CHILD widget) {
        checkNotDestroyed();
        childWidgets.add(widget);
        widget.setParent(this);
        // A gap of -1 means the container has none, so children keep their own; a gap of 4 is
        // copied to each child as it is added.
        if( getGap() != -1 ) {
            widget.setProperty("gap",getGap());
        }

        // Without this subscription propertyChange would never see the child's "destroyed" event,
        // and a dead child would stay in the list.
        widget.owner.addListener(this);
    }

    public void propertyChange(PropertyChangeRecord evt) {
        if( evt.getPropertyName().equals("destroyed") && !evt.getNewValue().equals(Boolean.FALSE) ) {
            Widget child=(Widget) evt.getSource();
            removeChild(child);
        }
    }

    protected void removeChild(Widget child) {
        // The listener is removed before the list entry, so the removed child sends this container
        // no further events.
        child.owner.removeListener(this);
        childWidgets.remove((CHILD)child);
    }

    @Override
    public <T> void setProperty(final String propertyName, final T value) {
        if( "gap".equals(propertyName) ) {
            childWidgets.visitAll(new Checker() {
                @Override
                public Object check(Box result, Object o) {
                    Widget child = (Widget) o;
                    child.setProperty(propertyName,value);
                    return null;
                }
            });
        }
        super.setProperty(propertyName,value);
    }
}
