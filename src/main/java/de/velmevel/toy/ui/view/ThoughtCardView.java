package de.velmevel.toy.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.velmevel.toy.domain.ContentType;
import de.velmevel.toy.domain.Thought;

import unnamed.Orientation;
import unnamed.PropertyBroadcaster;
import unnamed.PropertyHolder;
import unnamed.SearchAnimationPhase;

/**
 * One card of the main screen's deck. It shows the text of its thought and carries the card's
 * configuration (portrait or landscape, landscape for video content) and its search animation
 * phase as properties; their change events have this view as source.
 */
public class ThoughtCardView
    extends FrameLayout
{

    /** Reference card sizes; the deck scales them to the space it has. */
    public static final int portraitWidth = 300;
    public static final int portraitHeight = 400;
    public static final int landscapeWidth = 400;
    public static final int landscapeHeight = 300;

    protected final PropertyBroadcaster propertyChangeSupport = new PropertyBroadcaster(this);
    protected final PropertyHolder<Thought> thoughtProp =
        new PropertyHolder<Thought>("thought", null, propertyChangeSupport);
    protected final PropertyHolder<Orientation> configurationProp =
        new PropertyHolder<Orientation>("configuration", Orientation.Portait, propertyChangeSupport);
    protected final PropertyHolder<SearchAnimationPhase> animationPhase =
        new PropertyHolder<SearchAnimationPhase>("animationPhase", SearchAnimationPhase.NONE, propertyChangeSupport);

    protected TextView textView;

    public ThoughtCardView(Context context)
    {
        super(context);
        init(context);
    }

    public ThoughtCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ThoughtCardView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context)
    {
        // placeholder card: a solid shape with a border, so that stacked cards stay apart
        GradientDrawable card = new GradientDrawable();
        card.setColor(0xffbbdefb);
        card.setStroke(2, 0xff1565c0);
        setBackgroundDrawable(card);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff000000);
        textView.setPadding(8, 8, 8, 8);
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public PropertyHolder<Thought> getThoughtProp()
    {
        return thoughtProp;
    }

    public PropertyHolder<Orientation> getConfigurationProp()
    {
        return configurationProp;
    }

    public PropertyHolder<SearchAnimationPhase> getAnimationPhase()
    {
        return animationPhase;
    }

    public void setAnimationPhase(SearchAnimationPhase phase)
    {
        animationPhase.set(phase);
    }

    /**
     * Shows the thought (null empties and hides the card) and sets the configuration from its content.
     */
    public void setThought(Thought thought)
    {
        thoughtProp.set(thought);
        setVisibility(thought == null ? INVISIBLE : VISIBLE);
        textView.setText(thought == null ? null : thought.getText());
        ContentType type = ContentType.type(thought);
        configurationProp.set(type == ContentType.Video || type == ContentType.YouTube ? Orientation.Landscape : Orientation.Portait);
    }
}
