/*
 * Base for the request parameter types. The type argument lets the inherited flag setters return
 * the subclass, so fluent chains keep their type.
 */
package unnamed;

abstract class RequestParams<REQ> {
    public boolean primaryFlag;
    public boolean secondaryFlag;
    public String note;

    public REQ withPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
        // This unchecked cast holds only when a subclass passes its own name as REQ.
        return (REQ) this;
    }

    public REQ withSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
        return (REQ) this;
    }
}
