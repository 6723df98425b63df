package unnamed;

class ThoughtActivity$3$1 implements Runnable {
    final ThoughtActivity$3 observer;

    ThoughtActivity$3$1(ThoughtActivity$3 o) {
        observer = o;
    }

    @Override
    public void run() {
        // Same target as setAutoScrollToEnd: the last item index minus the footer count.
        int i = observer.activity.listView.getAdapter().getCount() - 1;
        observer.activity.listView.setSelectionFromTop(i - observer.activity.listView.getFooterViewsCount(), 0);
    }
}
