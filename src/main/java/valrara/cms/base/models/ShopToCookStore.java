package valrara.cms.base.models;

/** A store in the weekly ad's store list, with the circular group it belongs to. */
public class ShopToCookStore {
    public String storeNumber;
    public String circularGroupID;
    public String singleCircularFlag;
}
