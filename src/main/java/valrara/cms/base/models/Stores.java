package valrara.cms.base.models;

/** A store of the app's store list. */
public class Stores {
    public String storeID;
    public String name;
    public String address;

    public String getStoreID() {
        return storeID;
    }
}
