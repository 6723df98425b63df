/*
 * Keeps the class-wide running-request sums in step with one request's running property. A change
 * to true adds one, a change to false subtracts one, and the same foreground or background sum is
 * chosen by the owner's isRemoteSyncRequired.
 */
package unnamed;

class RunningCountListener implements StrongPropertyListener {

    final NetworkRequest owner;

    RunningCountListener(NetworkRequest owner) {
        this.owner = owner;
    }

    @Override
    public void propertyChange(PropertyChangeRecord record) {
        boolean currentValue = (Boolean) owner.getRunningProperty().getValue();

        if(currentValue) {
            NetworkRequest.runningRequests.add(1L);

            if(owner.isRemoteSyncRequired())
                NetworkRequest.runningForegroundRequests.add(1L);
            else
                NetworkRequest.runningBackgroundRequests.add(1L);

        } else {
            NetworkRequest.runningRequests.add(-1L);

            if(owner.isRemoteSyncRequired())
                NetworkRequest.runningForegroundRequests.add(-1L);
            else
                NetworkRequest.runningBackgroundRequests.add(-1L);

            // Detaches after the false change, so each request is decremented at most once through
            // this listener.
            owner.getRunningProperty().removeListener(this);
        }
    }
}
