package unnamed;

class ThoughtActivity$4 implements PropertyChangeListener2 {
    final ThoughtActivity activity;
    private final BoundProperty refreshProperty;

    ThoughtActivity$4(ThoughtActivity thoughtActivity, BoundProperty refreshProperty) {
        activity = thoughtActivity;
        this.refreshProperty = refreshProperty;

    }

    @Override
    public void propertyChange(PropertyChangeRecord changeRecord) {
        if (activity.log.debugEnabled) activity.log.debug("refreshWithBackend$propertyChange: enter refreshing: " + refreshProperty.getValue());
        // Acts once, when refreshing turns false. The listener then removes itself, so later
        // refreshes do not run initData again.
        if (! (Boolean)refreshProperty.getValue()) {
            refreshProperty.removeListener(this);
            // The first data to arrive builds the list; later arrivals only reload this thought's
            // details.
            if (! activity.dataLoaded) {
                activity.initData();
            } else if (activity.thought != null) {
                // only refresh thought details, not all thoughts
                ThoughtService.getInstance().loadThoughtDetails(activity.thought, null);
            }
            if (activity.thought != null) {
                activity.adapter.notifyDataSetChanged();
                activity.setAutoScrollToEnd(true);
            }
        }
    }
}
