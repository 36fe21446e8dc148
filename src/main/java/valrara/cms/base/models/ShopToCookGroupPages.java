/*
 * One entry in a group's page list: a page's id.
 */
package valrara.cms.base.models;

public class ShopToCookGroupPages {
    public String page_id;
}
