/*
 * One circular page: its id, its full image and its boxed items.
 */
package valrara.cms.base.models;

import java.util.ArrayList;
import java.util.List;

public class ShopToCookPages {
    public String page_id;
    public String image_full;
    public List<ShopToCookItem> items = new ArrayList<>();
}
