package valrara.cms.base.models;

import java.util.ArrayList;
import java.util.List;

/** A weekly-ad circular as the web service sends it; group_title, fromDate and toDate are set by the flyer screen. */
public class ShopToCookCircular {
    public String circular_id;
    public String active_date;
    public List<ShopToCookGroups> groups = new ArrayList<>();
    public List<ShopToCookPages> pages = new ArrayList<>();
    public String group_title;
    public String fromDate;
    public String toDate;
}
