package valrara.cms.base.models;

import java.io.Serializable;

/** An item on a page; its box (x, y, width, height) is in image pixels. */
public class ShopToCookItem implements Serializable {
    public String x;
    public String y;
    public String width;
    public String height;
    public String title;
    public String fromDate;
    public String toDate;
}
