package unnamed;

/**
 * Different help sections corresponding to the button...
 *
 */
public enum HelpSection {
    /**
     * Keys of NotificationActivity2.helpShownTimes.
     */
    SENDTHOUGHT, TIMELINE_COMMENTS, TIMELINE, ADDFAVORITES, STACKBUTTON, SCROLLSTACK, THOUGHT_PROFILEIMAGE, HelpViewDoc }
