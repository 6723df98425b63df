/*
 * Delivery states for tracked tokens; TrackingRequest uses UNKNOWN when no status is given.
 */
package unnamed;

public enum DeliveryStatus {
    
    UNKNOWN,
    SENT,
    BOUNCED,
    DELIVERED,
    COMPLAINT,
    READ,
    CLICKED

}
