package valrara.cms.base.models;

import java.util.ArrayList;
import java.util.List;

/** A store group's version of a circular: its dates and which pages it shows, in order. */
public class ShopToCookGroups {
    public String group_id;
    public String title;
    public String active_date;
    public String termination_date;
    public List<ShopToCookGroupPages> group_pages = new ArrayList<>();
}
